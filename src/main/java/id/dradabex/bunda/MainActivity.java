/*
 * Hosts one portal site in a WebView and keeps its origin (https scheme, host and optional port)
 * in private SharedPreferences. onCreate and onNewIntent take an https link from a VIEW or SEND
 * intent. A link on the saved origin loads at once; any other link pre-fills an address form that
 * saves only on submit. The address form and the load-error card are overlays stacked over the
 * WebView in one root FrameLayout, and each new one replaces the last. Video full screen, the back
 * key and the keep-screen-on flag coordinate through the fields layarPenuh, layarPenuhCb and
 * lapisan.
 */
package id.dradabex.bunda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Aplikasi Client BUNDA.
 *
 * - Alamat portal disimpan di SharedPreferences di HP. Bila belum ada, dipakai alamat bawaan.
 * - Tautan https (ACTION_VIEW) atau teks berbagi (ACTION_SEND) ke host portal dibuka
 *   langsung. Host lain diisikan ke layar alamat dan baru disimpan setelah pengguna
 *   menekan "Simpan dan buka". Alamat juga bisa diganti lewat tombol "Ganti alamat portal".
 * - Semua URL selain host portal dibuka di aplikasi lain.
 * - Mendukung cookie login dan unduhan lewat aplikasi lain.
 * - Mendukung mode layar penuh untuk video.
 */
public class MainActivity extends Activity {

  /**
   * Preferences file and key for the saved origin. BAWAAN is the fallback origin and has no
   * trailing slash, because callers append "/" themselves.
   */
  private static final String PREF = "bunda";
  private static final String KUNCI = "alamat";
  private static final String BAWAAN = "https://bimbelbunda.com";

  /**
   * ARGB colors shared by the system bars, the form, the error card and the buttons.
   */
  private static final int LATAR = 0xFFEEF4F9;
  private static final int KEPALA = 0xFFDCEBF7;
  private static final int KORAL7 = 0xFF9E4430;
  private static final int REDUP = 0xFF7A8AA0;
  private static final int KORAL50 = 0xFFFDF1EC;
  private static final int NAVY = 0xFF0F295C;
  private static final int TINTA2 = 0xFF4A5B74;
  private static final int GARIS = 0xFFDCE6F0;
  private static final int BIRU = 0xFF15649B;

  /**
   * Root container. The WebView, the current overlay and any full-screen video view are all
   * MATCH_PARENT children of it, so later additions draw on top.
   */
  private FrameLayout akar;
  /**
   * Created lazily on the first bukaWeb call and reused afterwards. It stays null until then, and
   * several null checks below rely on that.
   */
  private WebView web;
  /**
   * The single overlay currently attached to akar, or null. Only tampilLapisan sets it and only
   * hapusLapisan clears it.
   */
  private View lapisan;
  private String alamat;
  /**
   * Video view handed over by onShowCustomView. It and layarPenuhCb are non-null only while full
   * screen is active.
   */
  private View layarPenuh;
  private WebChromeClient.CustomViewCallback layarPenuhCb;

  @Override
  protected void onCreate(Bundle simpan) {
    super.onCreate(simpan);
    getWindow().setStatusBarColor(KEPALA);
    getWindow().setNavigationBarColor(0xFFFFFFFF);
    // Light navigation-bar icons need API 26, so older versions get only light status-bar styling.
    // keluarLayarPenuh repeats this block to undo the immersive flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    } else {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    akar = new FrameLayout(this);
    akar.setBackgroundColor(LATAR);
    setContentView(akar);

    // A missing saved value, or one ending in the checked tunnel suffix, is replaced by BAWAAN and
    // written back. Later launches then skip this branch.
    SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
    alamat = pref.getString(KUNCI, null);
    if (alamat == null || alamat.endsWith(".trycloudflare.com")) {
      // Alamat kosong atau alamat tunnel Cloudflare diganti ke alamat bawaan.
      alamat = BAWAAN;
      simpan(alamat);
    }

    String masuk = alamatDariIntent(getIntent());
    if (masuk != null && asal(masuk).equals(alamat)) {
      bukaWeb(masuk);
    } else {
      bukaWeb(alamat + "/");
      if (masuk != null) layarAlamat(null, asal(masuk));
    }
  }

  @Override
  protected void onNewIntent(Intent baru) {
    super.onNewIntent(baru);
    // Same routing as onCreate, except that a foreign link leaves the current page in place and
    // only raises the form. Intents without a usable link are ignored.
    String masuk = alamatDariIntent(baru);
    if (masuk != null && asal(masuk).equals(alamat)) {
      bukaWeb(masuk);
    } else if (masuk != null) {
      layarAlamat(null, asal(masuk));   // host baru: menunggu pengguna menekan "Simpan dan buka"
    }
  }

  private String alamatDariIntent(Intent intent) {
    if (intent == null) return null;
    if (Intent.ACTION_VIEW.equals(intent.getAction())
        && intent.getData() != null
        && "https".equals(intent.getData().getScheme())) {
      return intent.getData().toString();
    }
    if (Intent.ACTION_SEND.equals(intent.getAction())) {
      String teks = intent.getStringExtra(Intent.EXTRA_TEXT);
      if (teks != null) {
        Matcher m = Pattern
            .compile("https://[^\\s\"'<>]+").matcher(teks);
        if (m.find()) return m.group();
      }
    }
    return null;
  }

  private static String asal(String link) {
    Uri u = Uri.parse(link);
    String asal = "https://" + u.getHost();
    if (u.getPort() > 0) asal += ":" + u.getPort();
    return asal;
  }

  /**
   * The field updates at once, so the rest of the activity reads the new value immediately, while
   * apply() writes it to disk asynchronously.
   */
  private void simpan(String alamatBaru) {
    alamat = alamatBaru;
    getSharedPreferences(PREF, MODE_PRIVATE).edit().putString(KUNCI, alamatBaru).apply();
  }

  // ---------- Layar input alamat portal ----------

  private void layarAlamat(String pesan, String isian) {
    // pesan, when non-null, adds an error box, and isian pre-fills the field. The WebView is
    // hidden rather than destroyed, so its page and history survive for "Kembali ke portal" or the
    // back key.
    hapusLapisan();
    if (web != null) web.setVisibility(View.GONE);

    ScrollView sv = new ScrollView(this);
    sv.setBackgroundColor(LATAR);
    LinearLayout kolom = kolom();
    kolom.setPadding(dp(22), dp(48), dp(22), dp(32));
    sv.addView(kolom);

    LinearLayout kepala = new LinearLayout(this);
    kepala.setGravity(Gravity.CENTER_VERTICAL);
    ImageView ikon = new ImageView(this);
    // Uses the application's launcher icon as the header image.
    ikon.setImageResource(getApplicationInfo().icon);
    kepala.addView(ikon, new LinearLayout.LayoutParams(dp(60), dp(60)));
    LinearLayout teksHead = kolom();
    teksHead.setPadding(dp(12), 0, 0, 0);
    teksHead.addView(teks("Tryout BUNDA", 22, NAVY, true));
    teksHead.addView(teks("Bright Understanding, Nurturing Diligent Achievers", 12.5f, TINTA2, false));
    kepala.addView(teksHead);
    kolom.addView(kepala);

    LinearLayout kartu = kolom();
    kartu.setPadding(dp(16), dp(16), dp(16), dp(16));
    kartu.setBackground(bulat(0xFFFFFFFF, 18, 0));
    LinearLayout.LayoutParams pk = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    pk.topMargin = dp(22);
    kolom.addView(kartu, pk);

    kartu.addView(teks("Masukkan alamat portal BUNDA dari pengelola. Alamat diawali https://",
        13.5f, TINTA2, false));

    TextView label = teks("Alamat portal", 12.5f, TINTA2, true);
    label.setPadding(0, dp(14), 0, dp(6));
    kartu.addView(label);

    final EditText input = new EditText(this);
    input.setHint("https://bimbelbunda.com");
    input.setSingleLine(true);
    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    input.setImeOptions(EditorInfo.IME_ACTION_GO);
    input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    input.setTextColor(NAVY);
    input.setPadding(dp(14), dp(12), dp(14), dp(12));
    input.setBackground(bulat(0xFFFFFFFF, 12, GARIS));
    if (isian != null) input.setText(isian);
    kartu.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    if (pesan != null) {
      TextView pe = teks(pesan, 13, KORAL7, false);
      pe.setPadding(dp(12), dp(10), dp(12), dp(10));
      pe.setBackground(bulat(KORAL50, 12, 0));
      LinearLayout.LayoutParams peLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      peLp.topMargin = dp(12);
      kartu.addView(pe, peLp);
    }

    Button tombol = tombol("Simpan dan buka", true);
    LinearLayout.LayoutParams tk = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(50));
    tk.topMargin = dp(16);
    kartu.addView(tombol, tk);
    // One handler serves both the button and the keyboard action.
    final View.OnClickListener aksi = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String hasil = input.getText().toString().trim();
        if (!hasil.startsWith("http")) hasil = "https://" + hasil;
        Uri u = Uri.parse(hasil);
        // Accepts only the https scheme with a host containing a dot. On failure the form is
        // rebuilt with an error message, and the field is reset to the currently saved origin,
        // which discards the typed text.
        if (!"https".equals(u.getScheme()) || u.getHost() == null || !u.getHost().contains(".")) {
          layarAlamat("Alamat belum benar. Salin persis alamat dari pengelola BUNDA, diawali https://", alamat);
          return;
        }
        // Stores only the origin and loads its root, so a typed path is dropped. bukaWeb also
        // removes this form overlay.
        simpan(asal(hasil));
        bukaWeb(alamat + "/");
      }
    };
    tombol.setOnClickListener(aksi);
    input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int id, KeyEvent e) {
        // Every editor action submits, not only Go. Returning true consumes the event.
        aksi.onClick(v);
        return true;
      }
    });

    // The return button appears only when a WebView exists to go back to.
    if (web != null && alamat != null) {
      Button kembali = tombol("Kembali ke portal", false);
      LinearLayout.LayoutParams kk = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(50));
      kk.topMargin = dp(8);
      kartu.addView(kembali, kk);
      kembali.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          hapusLapisan();
          web.setVisibility(View.VISIBLE);
        }
      });
    }

    TextView catatan = teks(
        "Cara lain: scan QR di panel pengelola, atau buka link alamat portal dari WhatsApp, lalu pilih aplikasi BUNDA. Alamat dapat diganti kapan saja dari menu Akun > Ganti alamat portal.",
        12, REDUP, false);
    catatan.setPadding(dp(4), dp(16), dp(4), 0);
    catatan.setGravity(Gravity.CENTER);
    kolom.addView(catatan);

    tampilLapisan(sv);
  }

  // ---------- WebView untuk portal ----------

  @SuppressLint("SetJavaScriptEnabled")
  private void bukaWeb(String tujuan) {
    // Removes any overlay before loading, so the page is never left covered.
    hapusLapisan();
    // All settings and listeners are applied only when the WebView is first created. Later calls
    // reuse the instance and just load the new target.
    if (web == null) {
      web = new WebView(this);
      WebSettings ws = web.getSettings();
      ws.setJavaScriptEnabled(true);
      ws.setDomStorageEnabled(true);
      ws.setDatabaseEnabled(true);
      ws.setTextZoom(100);
      ws.setAllowFileAccess(false);
      ws.setAllowContentAccess(false);
      ws.setUserAgentString(ws.getUserAgentString() + " BundaApp/1.3");
      // Cookies keep login sessions. They are flushed to storage after each finished page and in
      // onPause.
      CookieManager.getInstance().setAcceptCookie(true);

      web.setDownloadListener(new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String agent, String disp, String mime, long len) {
          // Unduhan diserahkan ke aplikasi lain.
          try {
            // Downloads go to whichever app handles ACTION_VIEW for the URL. If no app does, the
            // exception is swallowed and nothing happens.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          } catch (Exception e) {
            // ignore
          }
        }
      });

      web.setWebChromeClient(new WebChromeClient() {
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
          // A second full-screen request while one is active is refused by telling its caller the
          // view was hidden immediately.
          if (layarPenuh != null) {
            callback.onCustomViewHidden();
            return;
          }
          // The video view goes on top of akar with a black background, and the WebView is hidden.
          // keluarLayarPenuh reverses each step, including orientation and keep-screen-on.
          layarPenuh = view;
          layarPenuhCb = callback;
          view.setBackgroundColor(0xFF000000);
          akar.addView(view, new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
          web.setVisibility(View.GONE);
          getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          // Layar penuh: sembunyikan bilah sistem dan putar ke landscape
          getWindow().getDecorView().setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        @Override
        public void onHideCustomView() {
          keluarLayarPenuh();
        }
      });
      web.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest req) {
          Uri u = req.getUrl();
          // Links with the bunda-app scheme are never loaded; they open the address form for the
          // current origin.
          if ("bunda-app".equals(u.getScheme())) {
            layarAlamat(null, alamat);      // tautan bunda-app: membuka layar alamat portal
            return true;
          }
          // Only the host is compared, not scheme or port. A URL on the portal host stays in the
          // WebView (return false). Every other URL goes to an external app, or is dropped when
          // none can open it.
          String host = alamat != null ? Uri.parse(alamat).getHost() : null;
          if (host != null && host.equals(u.getHost())) return false;   // portal: tetap di app
          try { startActivity(new Intent(Intent.ACTION_VIEW, u)); }
          catch (Exception e) { /* ignore */ }
          return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
          // Subresource errors are ignored; only a failed main-frame load shows the error card
          // over the page.
          if (request.isForMainFrame()) layarGagal();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          // Each finished page re-evaluates keep-screen-on from its URL and persists cookies.
          layarMenyala(url);
          CookieManager.getInstance().flush();
        }
      });
      // Added once as the bottom child of akar, so overlays and video cover it.
      akar.addView(web, new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
    web.setVisibility(View.VISIBLE);
    web.loadUrl(tujuan);
  }

  private void layarGagal() {
    // Builds the load-error card as an overlay; the WebView stays visible underneath it.
    LinearLayout isi = kolom();
    isi.setGravity(Gravity.CENTER);
    isi.setBackgroundColor(LATAR);
    isi.setPadding(dp(22), dp(22), dp(22), dp(22));

    LinearLayout kartu = kolom();
    kartu.setPadding(dp(18), dp(20), dp(18), dp(18));
    kartu.setBackground(bulat(0xFFFFFFFF, 18, 0));
    isi.addView(kartu, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    TextView judul = teks("Portal belum dapat dibuka", 17, NAVY, true);
    judul.setGravity(Gravity.CENTER);
    kartu.addView(judul);
    TextView ket = teks("Periksa sinyal atau Wi-Fi. Bila pengelola BUNDA memberi alamat baru, ganti alamat portal.", 13.5f, TINTA2, false);
    ket.setGravity(Gravity.CENTER);
    ket.setPadding(0, dp(8), 0, dp(4));
    kartu.addView(ket);

    Button ulang = tombol("Coba lagi", true);
    LinearLayout.LayoutParams ul = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(50));
    ul.topMargin = dp(14);
    kartu.addView(ulang, ul);
    ulang.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The card is removed before reloading. If the reload fails again, onReceivedError shows a
        // new card.
        hapusLapisan();
        web.reload();
      }
    });

    Button ganti = tombol("Ganti alamat portal", false);
    LinearLayout.LayoutParams ga = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(50));
    ga.topMargin = dp(8);
    kartu.addView(ganti, ga);
    ganti.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Replaces this card with the address form, pre-filled with the current origin.
        layarAlamat(null, alamat);
      }
    });

    tampilLapisan(isi);
  }

  // ---------- Layar penuh & sistem ----------

  private void keluarLayarPenuh() {
    // Guarded because both the back key and onHideCustomView call it. The callback field is
    // cleared before invoking, so the callback runs at most once, and a re-entrant
    // onHideCustomView stops at this check.
    if (layarPenuh == null) return;
    akar.removeView(layarPenuh);
    layarPenuh = null;
    if (layarPenuhCb != null) {
      WebChromeClient.CustomViewCallback cb = layarPenuhCb;
      layarPenuhCb = null;
      cb.onCustomViewHidden();
    }
    web.setVisibility(View.VISIBLE);
    // Recomputes keep-screen-on from the current page instead of simply clearing it, since
    // onShowCustomView forced it on.
    layarMenyala(web.getUrl());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    } else {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
    // Leaving full screen always locks portrait; it does not restore the orientation mode in
    // effect before.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  // Layar tetap menyala selama berada di halaman kerjakan.
  private void layarMenyala(String url) {
    if (url != null && url.contains("/kerjakan/")) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  @Override
  public void onBackPressed() {
    // Back handling runs in order: leave video full screen, then close an overlay to reveal the
    // portal, then go back in web history, and otherwise let the activity handle it. The overlay
    // step needs both a WebView and a saved origin.
    if (layarPenuh != null) {
      keluarLayarPenuh();
    } else if (lapisan != null && web != null && alamat != null) {
      hapusLapisan();
      web.setVisibility(View.VISIBLE);
    } else if (web != null && web.getVisibility() == View.VISIBLE && web.canGoBack()) {
      web.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Persists session cookies whenever the activity leaves the foreground.
    CookieManager.getInstance().flush();
  }

  private void tampilLapisan(View v) {
    // Removing the previous overlay first keeps lapisan pointing at the only overlay in akar.
    hapusLapisan();
    lapisan = v;
    akar.addView(v, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
  }

  private void hapusLapisan() {
    if (lapisan != null) {
      akar.removeView(lapisan);
      lapisan = null;
    }
  }

  // ---------- Helper UI ----------

  private LinearLayout kolom() {
    LinearLayout l = new LinearLayout(this);
    l.setOrientation(LinearLayout.VERTICAL);
    return l;
  }

  private TextView teks(String s, float sp, int warna, boolean tebal) {
    // Sizes are in sp, so they follow the user's font scale, and lines get 1.25x spacing.
    TextView t = new TextView(this);
    t.setText(s);
    t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    t.setTextColor(warna);
    t.setLineSpacing(0, 1.25f);
    if (tebal) t.setTypeface(Typeface.DEFAULT_BOLD);
    return t;
  }

  private Button tombol(String label, boolean utama) {
    // utama selects the filled style (white text on BIRU) over the outlined style (NAVY text on
    // white with a GARIS border). A null state-list animator removes the default press elevation
    // change.
    Button b = new Button(this);
    b.setText(label);
    b.setAllCaps(false);
    b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    b.setTypeface(Typeface.DEFAULT_BOLD);
    b.setStateListAnimator(null);
    b.setTextColor(utama ? 0xFFFFFFFF : NAVY);
    b.setBackground(bulat(utama ? BIRU : 0xFFFFFFFF, 12, utama ? 0 : GARIS));
    return b;
  }

  private GradientDrawable bulat(int isi, int radiusDp, int strokeWarna) {
    // Rounded rectangle filled with isi, with its corner radius in dp. A stroke color of 0 means
    // no 1 dp border is drawn.
    GradientDrawable g = new GradientDrawable();
    g.setColor(isi);
    g.setCornerRadius(dp(radiusDp));
    if (strokeWarna != 0) g.setStroke(dp(1), strokeWarna);
    return g;
  }

  private int dp(float dp) {
    // Converts dp to pixels for the display density, rounded to the nearest pixel; at density 2.0,
    // dp(22) returns 44.
    return Math.round(TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
  }
}
