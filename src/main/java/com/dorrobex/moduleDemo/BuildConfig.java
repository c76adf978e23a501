package com.dorrobex.moduleDemo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
