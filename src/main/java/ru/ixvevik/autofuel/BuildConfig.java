package ru.ixvevik.autofuel;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
