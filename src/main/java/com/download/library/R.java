package com.download.library;

public final class R {
  private R() {}

  public static final class string {
    public static final int download_click_open = 2131755232;

    public static final int download_coming_soon_download = 2131755233;

    public static final int download_current_downloaded_length = 2131755234;

    public static final int download_current_downloading_progress = 2131755235;

    public static final int download_download_fail = 2131755236;

    public static final int download_file_download = 2131755237;

    public static final int download_paused = 2131755238;

    public static final int download_tips = 2131755239;

    public static final int download_trickter = 2131755240;

    private string() {}
  }

  public static final class xml {
    public static final int download_files_public = 2131951617;

    private xml() {}
  }
}
