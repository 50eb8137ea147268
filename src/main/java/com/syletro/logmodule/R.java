package com.syletro.logmodule;

public final class R {
    private R() {}
}
