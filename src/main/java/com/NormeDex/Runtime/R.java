package com.NormeDex.Runtime;

public final class R {
 private R() {}

 public static final class color {
  private color() {}
  public static int black = 2131034145;
  public static int purple_200 = 2131034683;
  public static int purple_500 = 2131034684;
  public static int purple_700 = 2131034685;
  public static int teal_200 = 2131034699;
  public static int teal_700 = 2131034700;
  public static int white = 2131034706;
 }

 public static final class id {
  private id() {}
  public static int root_layout = 2131231069;
  public static int keyboard = 2131230951;
  public static int tvFileName = 2131231186;
  public static int etFileName = 2131230904;
  public static int lvFiles = 2131230964;
  public static int tvFiles = 2131231187;
 }

 public static final class layout {
  private layout() {}
  public static int activity_main = 2131427356;
  public static int file_dialog = 2131427373;
 }

 public static final class menu {
  private menu() {}
  public static int toy_menu = 2131492864;
 }

 public static final class drawable {
  private drawable() {}
  public static int baseline_keyboard_24 = 2131165272;
  public static int ic_keyboard = 2131165287;
  public static int ic_launcher_background = 2131165289;
  public static int ic_launcher_foreground = 2131165290;
 }

 public static final class mipmap {
  private mipmap() {}
  public static int ic_launcher = 2131558400;
  public static int ic_launcher_foreground = 2131558401;
  public static int ic_launcher_round = 2131558402;
 }

 public static final class string {
  private string() {}
  public static int app_name = 2131689500;
 }

 public static final class style {
  private style() {}
  public static int Theme_NormeDexRuntime = 2131755581;
 }

 public static final class xml {
  private xml() {}
  public static int backup_rules = 2131886080;
  public static int data_extraction_rules = 2131886081;
 }
}
