package com.example;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int accent_saffron = 2130837504;

    public static int black = 2130837507;

    public static int brand_navy = 2130837508;

    public static int canvas_off_white = 2130837511;

    public static int success_emerald = 2130837514;

    public static int white = 2130837517;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 2130968582;

    public static int ic_launcher_foreground = 2130968583;

    public static int shikhar_logo_foreground = 2130968597;
  }

  public static final class font {
    private font() {}

    public static int jetbrains_mono = 2131034112;

    public static int noto_naskh_arabic = 2131034113;

    public static int noto_sans_devanagari = 2131034114;

    public static int plus_jakarta_sans = 2131034115;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131296256;

    public static int ic_launcher_round = 2131296257;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131361793;

    public static int board_exam_banner_title = 2131361794;

    public static int offline_badge = 2131361868;

    public static int onboarding_subtitle = 2131361869;

    public static int onboarding_title = 2131361870;

    public static int secure_activation_footer = 2131361873;

    public static int send_instagram_cta = 2131361875;

    public static int start_board_prep_cta = 2131361876;

    public static int step_one_of_one = 2131361881;

    public static int unlock_full_subtitle = 2131361887;

    public static int unlock_full_title = 2131361888;

    public static int verify_unlock_cta = 2131361889;
  }

  public static final class style {
    private style() {}

    public static int Theme_MyApplication = 2131427338;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131558400;

    public static int data_extraction_rules = 2131558401;
  }
}
