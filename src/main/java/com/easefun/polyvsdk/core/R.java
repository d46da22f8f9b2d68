package com.easefun.polyvsdk.core;

public final class R {
}
