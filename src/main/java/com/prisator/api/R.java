package com.prisator.api;

public final class R {
}
