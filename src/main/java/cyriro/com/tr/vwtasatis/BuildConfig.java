package cyriro.com.tr.vwtasatis;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tr.com.cyriro.vwtamarketing";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "1.1";
  public static final Integer REQUEST_DELAY = 0;
  public static final Integer REQUEST_TIMEOUT = 30000;
  public static final String SOCKET_HOST_URL = "https://chat.example/signalr";
  public static final String GENERIC_PDF_IMAGE_URL = "https://media.example/files/default_pdf.jpg";
  public static final String BASE_URL = "https://api.example/api/";
}
