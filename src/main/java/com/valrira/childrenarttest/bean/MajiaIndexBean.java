package com.valrira.childrenarttest.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The home tab's index: banner ads, free courses, special packages ("temai") and the subjects of
 * the sync-course pager, each with its modules and their chapters.
 */
public class MajiaIndexBean {
    private List<AdsBean> ads;
    private List<FreesBean> frees;
    private List<TemaisBean> temais;
    private List<SubjectsEntity> subjects;

    public List<AdsBean> getAds() {
        return ads;
    }

    public List<FreesBean> getFrees() {
        return frees;
    }

    public List<TemaisBean> getTemais() {
        return temais;
    }

    public List<SubjectsEntity> getSubjects() {
        return subjects;
    }

    /**
     * A banner page: its image, and by its type ("webpage", "chapter" or "package") a link or the
     * id of what it opens.
     */
    public static class AdsBean {
        private String id;
        private String type;
        private String img;
        private String linkurl;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getImg() {
            return img;
        }

        public String getLinkurl() {
            return linkurl;
        }
    }

    /**
     * A course shown by its cover image and title.
     */
    public static class CourseBean implements Serializable {
        private String id;
        private String title;
        private String img;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }
    }

    public static class FreesBean extends CourseBean {
    }

    public static class TemaisBean extends CourseBean {
    }

    public static class SubjectsEntity {
        private String id;
        private List<ModulesEntity> modules;

        public String getId() {
            return id;
        }

        public List<ModulesEntity> getModules() {
            return modules;
        }

        public static class ModulesEntity {
            private String name;
            private List<ChaptersEntity> chapters;

            public String getName() {
                return name;
            }

            public List<ChaptersEntity> getChapters() {
                return chapters;
            }

            public static class ChaptersEntity extends CourseBean {
            }
        }
    }
}
