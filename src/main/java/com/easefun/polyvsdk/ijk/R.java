package com.easefun.polyvsdk.ijk;

public final class R {
}
