/*
 * Drives a home screen fragment. It sizes and wires an ad banner, two horizontal course lists and
 * a tabbed pager of course pages, then fills them from one index request while a second request
 * loads contact details. The index response is kept in indexBean. loadSubject rebuilds the pager's
 * tabs from it for the subject id in selectedType, which the four selector texts change. Phone and
 * chat dialogs are built on first tap and reused, reading phoneNum and wechatId each time they
 * show. Banner taps are routed by ad type to a detail screen, a web view, or an activity class
 * named in JSON.
 */
package com.valrira.childrenarttest.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.cjktloading.CjktRefreshView;
import com.valrira.childrenarttest.R;
import com.valrira.childrenarttest.activity.PackageDetailActivity;
import com.valrira.childrenarttest.activity.VideoDetailActivity;
import com.valrira.childrenarttest.activity.WebDisActivity;
import com.valrira.childrenarttest.adapter.RvMajiaFreeAdapter;
import com.valrira.childrenarttest.adapter.RvMajiaIndexSpecialAdapter;
import com.valrira.childrenarttest.adapter.SyncCoursePagerAdapter;
import com.valrira.childrenarttest.baseclass.BaseFragment;
import com.valrira.childrenarttest.baseclass.BaseResponse;
import com.valrira.childrenarttest.bean.CustomContractData;
import com.valrira.childrenarttest.bean.MajiaIndexBean;
import com.valrira.childrenarttest.callback.HttpCallback;
import com.valrira.childrenarttest.utils.ToastUtils;
import com.valrira.childrenarttest.utils.dialog.MyDailogBuilder;
import com.valrira.childrenarttest.utils.statusbarutil.StatusBarHeightUtil;
import com.valrira.childrenarttest.utils.statusbarutil.StatusBarUtil;
import com.valrira.childrenarttest.view.TabLayout.TabLayout;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.PreferenceUtil;
import refresh.RefreshLoadCallback;
import retrofit2.Call;

/**
 * Implements both refresh interfaces. b() reloads the whole index, and initView registers this
 * instance as crlRefresh's refresh listener.
 */
public class HostFragment extends BaseFragment implements RefreshLoadCallback,CanRefreshLayout.b_2 {
    @BindView(R.id.cb_fragment_my_index)
    ConvenientBanner cbFragmentMyIndex;
    @BindView(R.id.iv_majia_index_contract)
    ImageView ivContractPhone;
    @BindView(R.id.rv_majia_index_free)
    RecyclerView rvFreeCourse;
    @BindView(R.id.rv_majia_index_special)
    RecyclerView rvSpecialCourse;
    @BindView(R.id.tl_majia_index_sync_course)
    TabLayout tlSyncCourse;
    @BindView(R.id.can_scroll_view)
    ViewPager vpSyncCourse;
    @BindView(R.id.iv_majia_index_contract_wechat)
    ImageView ivContractWechat;
    @BindView(R.id.tv_majia_index_contract_wechat)
    TextView tvContractWechat;
    @BindView(R.id.iv_majia_index_contract_wechat_fork)
    ImageView ivContractWechatFork;
    @BindView(R.id.rl_container)
    RelativeLayout rlContainer;
    @BindView(R.id.can_refresh_header)
    CjktRefreshView canRefreshHeader;
    @BindView(R.id.can_content_view)
    CoordinatorLayout canContentView;
    @BindView(R.id.crl_refresh)
    CanRefreshLayout crlRefresh;
    @BindView(R.id.home_middle_selector_ybsf)
    TextView tvYbsf;
    @BindView(R.id.home_middle_selector_mbsf)
    TextView tvMbsf;
    @BindView(R.id.home_middle_selector_ghhh)
    TextView tvGhhh;
    @BindView(R.id.home_middle_selector_gkyk)
    TextView tvGkyk;
    /**
     * Subject id the pager shows. The selectors set 1, 2, 3 or 5, and loadSubject compares it to
     * each subject's id as a string, so 3 matches id "3".
     */
    private int selectedType=1;//默认版本
    /**
     * These start empty so the adapters and banner can be built in initView before any data
     * arrives; onSuccess replaces them with the response lists.
     */
    private List<MajiaIndexBean.FreesBean> freeCourses = new ArrayList<>();
    private List<MajiaIndexBean.TemaisBean> specialCourses = new ArrayList<>();
    private List<MajiaIndexBean.AdsBean> ads = new ArrayList<>();
    private RvMajiaFreeAdapter freeCourseAdapter;
    private RvMajiaIndexSpecialAdapter specialCourseAdapter;
    private SyncCoursePagerAdapter syncPagerAdapter;
    /**
     * Makes an AdBannerHolder for each banner page. It is built once in initView and passed again
     * with every newly loaded ads list.
     */
    private aq.a_2 bannerHolderCreator;
    /**
     * Pager content: syncFragments and syncTitles stay index-aligned, one fragment per module
     * title. loadSubject clears and refills them in place, and never reassigns the fields.
     */
    private List<Fragment> syncFragments = new ArrayList<>();
    private List<String> syncTitles = new ArrayList<>();
    private AlertDialog phoneDialog;
    private AlertDialog wechatDialog;
    /**
     * Last index response. It stays null until the first successful load, and loadSubject checks
     * for that before reading subjects.
     */
    private MajiaIndexBean indexBean;
    /**
     * Defaults shown until the contact request succeeds. callService also rewrites phoneNum in
     * place by removing its dashes.
     */
    private String wechatId = "EXAMPLE_WX01";
    private String phoneNum = "0000-00000000";
    /**
     * Banner height in pixels, derived from the screen width in initView.
     */
    private int bannerHeight;

    public HostFragment() {
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores the white status bar only when the fragment becomes visible again, the same
        // color createView sets.
        if (!hidden) {
            StatusBarUtil.setColor(getActivity(), ContextCompat.getColor(mContext, R.color.white));
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        StatusBarUtil.setColor(getActivity(), ContextCompat.getColor(mContext, R.color.white));
        View view = inflater.inflate(R.layout.fragment_host, container, false);
        ButterKnife.bind(this, view);

        return view;
    }


    /**
     * 初始化
     */

    @Override
    public void initView(View view) {

        //判断隐私协议是否同意
        if (!PreferenceUtil.getBoolean(mContext, "IS_SPLASH_USERAGREEMENT_AGREEED")) {
            // Shows the chat contact hint and its close icon once. The flag is stored straight
            // away, so later runs skip this block while the stored flag stays true.
            tvContractWechat.setVisibility(View.VISIBLE);
            ivContractWechatFork.setVisibility(View.VISIBLE);
            PreferenceUtil.putBoolean(mContext, "IS_SPLASH_USERAGREEMENT_AGREEED", true);
        }

        //设置titlebar布局的上边距
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rlContainer.getLayoutParams();
        // Pushes the title bar down by the status bar height so it sits below the status bar.
        params.setMargins(0, StatusBarHeightUtil.getStatusBarHeight(mContext), 0, 0);
        crlRefresh.setOnRefreshListener(this);
        canRefreshHeader.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        cbFragmentMyIndex.a(true)
                .a(3000L)
                .a(new int[]{R.drawable.dot_white, R.drawable.dot_blue})
                .a(ConvenientBanner.b_2.CENTER_HORIZONTAL);

        //初始化bannerHolder
        bannerHolderCreator = new aq.a_2<AdBannerHolder>() {
            @Override
            public AdBannerHolder a() {
                return new AdBannerHolder();
            }
        };
        //设置banner高
        bannerHeight = (int) (getResources().getDisplayMetrics().widthPixels * 0.5146667f);
        AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, bannerHeight);
        cbFragmentMyIndex.setLayoutParams(layoutParams);

        // Binds the banner to the still-empty ads list; onSuccess repeats this call with the
        // loaded list.
        cbFragmentMyIndex.a(bannerHolderCreator, ads);

        //加载免费视频
        freeCourseAdapter = new RvMajiaFreeAdapter(mContext, freeCourses);
        rvFreeCourse.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rvFreeCourse.setAdapter(freeCourseAdapter);

        //加载特色课包
        specialCourseAdapter = new RvMajiaIndexSpecialAdapter(mContext, specialCourses);
        rvSpecialCourse.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rvSpecialCourse.setAdapter(specialCourseAdapter);

        //加载同步课
        tvYbsf.setSelected(true);
        syncPagerAdapter = new SyncCoursePagerAdapter(getChildFragmentManager(), syncFragments, syncTitles);
        vpSyncCourse.setAdapter(syncPagerAdapter);
        tlSyncCourse.setupWithViewPager(vpSyncCourse);
    }

    @Override
    public void initData() {
        //加载数据
        loadIndexData();
    }

    /**
     * Fires two independent requests whose callbacks may arrive in either order. Only the index
     * callback rebuilds the screen; the contact callback just updates the two strings the dialogs
     * read.
     */
    private void loadIndexData() {
        //---首页数据加载----
        mAPIService.getMajiaIndex().enqueue(new HttpCallback<BaseResponse<MajiaIndexBean>>() {
            @Override
            public void onSuccess(Call<BaseResponse<MajiaIndexBean>> call, BaseResponse<MajiaIndexBean> response) {
                indexBean = response.getData();
                // ads is reassigned, not refilled, so the banner click handler always indexes into
                // the most recently loaded list.
                ads = indexBean.getAds();

                //只剩一条图片时 不允许轮播
                if (ads.size() == 1) {
                    cbFragmentMyIndex.setCanLoop(false);
                    cbFragmentMyIndex.a(false);
                }

                //刷新广告条信息
                cbFragmentMyIndex.a(bannerHolderCreator, ads);


                //刷新免费课程信息
                freeCourses = indexBean.getFrees();
                freeCourseAdapter.updateData(freeCourses);


                //刷新特色课包信息
                specialCourses = indexBean.getTemais();
                specialCourseAdapter.updateData(specialCourses);


                //刷新同步课程信息
                loadSubject(selectedType);
            }

            @Override
            public void onError(int code, String message) {
                // On failure the refresh layout's a() is still called and a retry toast is shown;
                // the screen keeps whatever data it had.
                crlRefresh.a();
                Toast.makeText(mContext, "联网失败,请重试", Toast.LENGTH_SHORT).show();
            }
        });

        //获取客服信息
        mAPIService.getContactData().enqueue(new HttpCallback<BaseResponse<CustomContractData>>() {
            @Override
            public void onSuccess(Call<BaseResponse<CustomContractData>> call, BaseResponse<CustomContractData> response) {
                CustomContractData customContractData=response.getData();
                // Stored for the dialogs, which show them the next time they open.
                phoneNum=customContractData.getPhone_num();
                wechatId=customContractData.getWx();

            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(mContext, "获取客服信息,请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 加载同步课程
     */
    private void loadSubject(int version) {

        // Shows and hides the loading window within this one synchronous call. The lists are
        // emptied first, so a version with no matching subject leaves the pager with no tabs.
        // Example: if the subject ids are "1" and "3" and version is 3, only the second subject's
        // modules become tabs.
        showLoadWindow("正在加载中....");
        syncFragments.clear();
        syncTitles.clear();
        // Before the index has loaded there are no subjects; the index load then fills this type.
        for (int i = 0; indexBean != null && i < indexBean.getSubjects().size(); i++) {
            if (indexBean.getSubjects().get(i).getId().equals(String.valueOf(version))) {
                for (int j = 0; j < indexBean.getSubjects().get(i).getModules().size(); j++) {
                    String moduleName = indexBean.getSubjects().get(i).getModules().get(j).getName();
                    syncTitles.add(moduleName);
                    // The cast requires getChapters() to return an ArrayList at runtime; any other
                    // List type throws ClassCastException here.
                    ArrayList<MajiaIndexBean.SubjectsEntity.ModulesEntity.ChaptersEntity> list = (ArrayList<MajiaIndexBean.SubjectsEntity.ModulesEntity.ChaptersEntity>) indexBean.getSubjects().get(i).getModules().get(j).getChapters();
                    syncFragments.add(MajiaIndexSyncPagerItemFragment.newInstance(list));
                }
            }
        }
        // The pager adapter holds the same list objects, so it must be told they changed before
        // the new tabs appear.
        syncPagerAdapter.notifyDataSetChanged();
        crlRefresh.a();
        hideLoadWindow();

    }

    @Override
    public void setListener() {
        // Each selector click highlights only itself, stores its subject id and rebuilds the pager
        // from the cached indexBean without a network request.
        tvGhhh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvGhhh.setSelected(true);
                tvGkyk.setSelected(false);
                tvMbsf.setSelected(false);
                tvYbsf.setSelected(false);
                selectedType=3;
                loadSubject(selectedType);

            }
        });
        tvGkyk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvGhhh.setSelected(false);
                tvGkyk.setSelected(true);
                tvMbsf.setSelected(false);
                tvYbsf.setSelected(false);
                selectedType=5;
                loadSubject(selectedType);

            }
        });
        tvMbsf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvGhhh.setSelected(false);
                tvGkyk.setSelected(false);
                tvMbsf.setSelected(true);
                tvYbsf.setSelected(false);
                selectedType=2;
                loadSubject(selectedType);

            }
        });
        tvYbsf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvGhhh.setSelected(false);
                tvGkyk.setSelected(false);
                tvMbsf.setSelected(false);
                tvYbsf.setSelected(true);
                selectedType=1;
                loadSubject(selectedType);

            }
        });

        //联系客服
        ivContractPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built on first click and reused afterwards; the phone text is set each time it
                // shows, so it names the number that is called.
                if (phoneDialog == null) {
                    View phoneLayout = LayoutInflater.from(mContext).inflate(R.layout.custom_phone_dialog_layout, null, false);
                    TextView tvPhone = phoneLayout.findViewById(R.id.tv_phone);
                    TextView tvCancel = phoneLayout.findViewById(R.id.tv_cancel);
                    TextView tvConfirm = phoneLayout.findViewById(R.id.tv_confirm);
                    tvPhone.setText(phoneNum);
                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                           // The confirm text hands off to PermissionUtils with this fragment
                           // instead of calling callService directly.
                           PermissionUtils.callServiceWithPermissionCheck(HostFragment.this);
                        }
                    });
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            phoneDialog.dismiss();
                        }
                    });
                    // The dialog kept here is whatever the builder chain returns after show; the
                    // else branch relies on it to find tv_phone again.
                    phoneDialog = new MyDailogBuilder(mContext)
                            .setCustomView(phoneLayout, true).setWidth(0.86f).setCancelable(false).create().show();

                } else {
                    ((TextView) phoneDialog.findViewById(R.id.tv_phone)).setText(phoneNum);
                    phoneDialog.show();
                }
            }
        });

        //联系微信
        ivContractWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same build-once pattern as the phone dialog: the id text is rewritten before
                // each later show so it reflects the latest wechatId.
                if (wechatDialog == null) {
                    View wechatLayout = LayoutInflater.from(mContext).inflate(R.layout.custom_wechat_dialog_layout, null, false);
                    TextView tvWeChatNum = wechatLayout.findViewById(R.id.tv_wechat_id);
                    TextView tvDialogConfirm = wechatLayout.findViewById(R.id.tv_sure);
                    ImageView ivDialogOff = wechatLayout.findViewById(R.id.iv_fork);
                    ImageView ivAvatar = wechatLayout.findViewById(R.id.iv_avatar);
                    imageManager.loadResource(R.drawable.pic_custom_avatar, ivAvatar);
                    tvWeChatNum.setText("微信号:" + wechatId + " 已复制");
                    tvDialogConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An empty id skips both the copy and the app launch.
                            if (!wechatId.equals("")) {
                                copyWechatId(wechatId);
                            }
                        }
                    });
                    ivDialogOff.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            wechatDialog.dismiss();
                        }
                    });
                    wechatDialog = new MyDailogBuilder(mContext)
                            .setCustomView(wechatLayout, true).setWidth(0.86f).setCancelable(false).create().show();

                } else {
                    ((TextView) wechatDialog.findViewById(R.id.tv_wechat_id)).setText("微信号:" + wechatId + " 已复制");
                    wechatDialog.show();
                }
            }
        });

        //隐藏客服界面
        ivContractWechatFork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the hint that initView shows on the first launch.
                ivContractWechatFork.setVisibility(View.GONE);
                tvContractWechat.setVisibility(View.GONE);
            }
        });


        //广告条点击事件
        cbFragmentMyIndex.a(new ar.b_2() {
            @Override
            public void a(int position) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Ad types other than webpage, chapter and package fall through with no
                // navigation.
                switch (ads.get(position).getType()) {
                    case "webpage":
                        //不是网页地址时按跳转配置解析，否则跳转到webview
                        if (!URLUtil.isValidUrl(ads.get(position).getLinkurl())
                                && !Patterns.WEB_URL.matcher(ads.get(position).getLinkurl()).matches()
                          ) {
                            try {
                                //Android 版本跳转地址
                                JSONObject jsonObject = new JSONObject(ads.get(position).getLinkurl());
                                JSONObject jsonObjectAndroid = jsonObject.getJSONObject("Android");
                                intent.setClass(mContext, Class.forName(jsonObjectAndroid.getString("className")));
                                startActivity(intent);
                            } catch (JSONException e) {
                                // Fallback when the link is not JSON. "packagedetail/42" splits to
                                // ["packagedetail","42"] and opens PackageDetailActivity with sid
                                // 42, and "coursedetail/7" opens VideoDetailActivity with cid 7.
                                // Any other shape does nothing.
                                String url = ads.get(position).getLinkurl();
                                String[] jumpUrl= url.split("/");
                                if (jumpUrl.length==2&&jumpUrl[0].equals("packagedetail")){
                                    intent.setClass(mContext,PackageDetailActivity.class);
                                    bundle.putString("sid",jumpUrl[1]);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }else if (jumpUrl.length==2&&jumpUrl[0].equals("coursedetail")){
                                    intent.setClass(mContext,VideoDetailActivity.class);
                                    bundle.putString("cid",jumpUrl[1]);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }

                            } catch (ClassNotFoundException e) {
                                // 找不到目标页面时不跳转
                            }
                        } else {
                            // Real web links open in WebDisActivity, which receives the link as
                            // jump_url.
                            Intent webIntent = new Intent(mContext, WebDisActivity.class);
                            webIntent.putExtra("jump_url", ads.get(position).getLinkurl());
                            startActivity(webIntent);
                        }
                        break;
                    case "chapter":
                        // Chapter and package ads carry the target id in the ad itself, passed as
                        // cid or sid respectively.
                        intent.setClass(getActivity(), VideoDetailActivity.class);
                        bundle.putString("cid", ads.get(position).getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case "package":
                        intent.setClass(getActivity(), PackageDetailActivity.class);
                        bundle.putString("sid", ads.get(position).getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        crlRefresh.a();
    }


    /**
     * Reloads the banner, lists and contact data exactly as initData does.
     */
    @Override
    public void b() {
        //加载数据
        loadIndexData();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    /**
     * 复制微信号,并且跳转到微信
     */
    public void copyWechatId(String id) {
        // Puts the id on the system clipboard as plain text before any check, so it is copied even
        // if the app launch below never happens.
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", id);
        clipboard.setPrimaryClip(clipData);

        Toast.makeText(mContext, "微信号已复制！", Toast.LENGTH_SHORT).show();

        //如果未安装微信应用
        if (!UMShareAPI.get(mContext).isInstall(getActivity(), SHARE_MEDIA.WEIXIN)) {
            ToastUtils.showToast(mContext, "请先安装微信应用", Toast.LENGTH_SHORT);

        }//如果微信版本不支持则提示更新
        else if (!UMShareAPI.get(mContext).isSupport(getActivity(), SHARE_MEDIA.WEIXIN)) {
            ToastUtils.showToast(mContext, "请先更新微信应用", Toast.LENGTH_SHORT);
        }//直接跳转微信

        else {
            // Starts the chat app's launcher activity by explicit component;
            // FLAG_ACTIVITY_NEW_TASK runs it in its own task.
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);

        }

    }
    /**
     * 拨打客服电话
     */
     void callService() {
        // Strips the dashes from the stored field itself, so "400-123-4567" becomes "4001234567"
        // here and in later dialogs. ACTION_CALL dials without a confirmation screen and needs the
        // CALL_PHONE permission.
        if (phoneNum.contains("-")) {
            phoneNum = phoneNum.replaceAll("-", "");
        }
        Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }

    /**
     * 拨打电话权限被拒绝
     */
    void onCallPermissionDenied() {
        Toast.makeText(mContext, "拨打电话权限被拒绝了~", Toast.LENGTH_SHORT).show();
    }

    /**
     * 如果用户曾经拒绝，此时我们需要向用户解释请求权限的原因
     */
    void showPermissionRationale() {
        new MyDailogBuilder(mContext)
                .setTitle("温馨提示")
                .setMessage("拨号权限被拒绝，请前往设置页面手动为硬笔书法入门开启权限。")
                .setPositiveButton("去开启", new MyDailogBuilder.ButtonCallback() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        // Opens this app's details page in system settings, where the permission
                        // can be granted by hand.
                        Uri uri = Uri.parse("package:" + mContext.getPackageName());
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Passes the request code and the grant results on to PermissionUtils along with this
        // fragment.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * banner 对象type类的创建
     */
    class AdBannerHolder implements aq.b_2<MajiaIndexBean.AdsBean> {

        /**
         * Holds the view made by the one-argument a so the three-argument a can load into it.
         * Creation must therefore come before binding.
         */
        private ImageView imageView;


        @Override
        public View a(Context context) {
            imageView = new ImageView(context);

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void a(Context context, int position, MajiaIndexBean.AdsBean data) {
            // Loads the ad's image into the view created above, requested at 360 by 200.
            imageManager.loadImage(data.getImg(), imageView, 360, 200);
        }
    }
}
