/*
 * Tests MainActivity under Robolectric by building it through its normal lifecycle and then
 * calling its WebView clients, download listener and views directly. Each test checks what the
 * WebView loaded, the portal address saved under "alamat" in the "bunda" preferences, which panels
 * are on screen, window flags, orientation and the intents started. Helpers find views by walking
 * the window's view tree and fake WebResourceRequest with a dynamic proxy. Within a test, an
 * address written by simpanAlamat is read by the next activity that mulai builds.
 */
package id.dradabex.bunda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Default portal address. The WebView reports loaded addresses with a trailing slash, while the
   * saved address has none.
   */
  private static final String BAWAAN = "https://bimbelbunda.com";

  // ---------- Alat bantu ----------

  private static MainActivity mulai() {
    // setup() runs create, start and resume, so the first page load has already been requested
    // when this returns.
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /**
   * commit() writes synchronously, so an activity built right after this call already reads the
   * new address.
   */
  private static void simpanAlamat(String alamat) {
    RuntimeEnvironment.getApplication().getSharedPreferences("bunda", 0)
        .edit().putString("alamat", alamat).commit();
  }

  private static String alamatTersimpan(Activity a) {
    return a.getSharedPreferences("bunda", 0).getString("alamat", null);
  }

  /**
   * Returns a depth-first, pre-order list that starts with the root. cari therefore returns the
   * first match in tree order.
   */
  private static List<View> semua(View v) {
    List<View> hasil = new ArrayList<>();
    hasil.add(v);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) hasil.addAll(semua(((ViewGroup) v).getChildAt(i)));
    }
    return hasil;
  }

  /**
   * With a null prefix, any view of the type matches. With a prefix the view is cast to TextView,
   * so a prefix only works for TextView types such as EditText. Returns null when nothing matches,
   * and tests use that to check that a panel is gone.
   */
  private static <T extends View> T cari(Activity a, Class<T> jenis, String awalan) {
    for (View v : semua(a.getWindow().getDecorView())) {
      if (jenis.isInstance(v) && (awalan == null || ((TextView) v).getText().toString().startsWith(awalan))) {
        return jenis.cast(v);
      }
    }
    return null;
  }

  /**
   * Uses the first WebView in the tree.
   */
  private static ShadowWebView web(Activity a) {
    return shadowOf(cari(a, WebView.class, null));
  }

  /**
   * The proxy returns the parsed url for getUrl and the boxed utama flag for every other method.
   * Only getUrl and boolean methods such as isForMainFrame can be called on it.
   */
  private static WebResourceRequest minta(String url, boolean utama) {
    return (WebResourceRequest) Proxy.newProxyInstance(MainActivityTest.class.getClassLoader(),
        new Class<?>[] {WebResourceRequest.class},
        (p, m, arg) -> m.getName().equals("getUrl") ? Uri.parse(url) : utama);
  }

  /**
   * True only while FLAG_KEEP_SCREEN_ON is set on the window.
   */
  private static boolean layarMenyala(Activity a) {
    return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
  }

  /**
   * Sends both a down and an up event, as a real key press would.
   */
  private static void tombolKembali(Activity a) {
    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }

  // ---------- Tugas aplikasi ----------

  @Test
  public void bukaPortalSaatMulai() {
    // Starts the activity the way a launcher does, so no link comes with it.
    Intent peluncur = Intent.makeMainActivity(
        new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
    MainActivity a = Robolectric.buildActivity(MainActivity.class, peluncur).setup().get();
    assertEquals(BAWAAN + "/", web(a).getLastLoadedUrl());
    assertEquals(BAWAAN, alamatTersimpan(a));

    // A saved trycloudflare address is replaced by the default, and the default is written back.
    // The later portal.sekolah.id address is kept and loaded.
    simpanAlamat("https://lama.trycloudflare.com");
    a = mulai();
    assertEquals(BAWAAN + "/", web(a).getLastLoadedUrl());
    assertEquals(BAWAAN, alamatTersimpan(a));

    simpanAlamat("https://portal.sekolah.id");
    assertEquals("https://portal.sekolah.id/", web(mulai()).getLastLoadedUrl());
  }

  @Test
  public void bukaTautanDariAplikasiLain() {
    // A shared link from a new host does not load directly. The saved portal loads, and the
    // address editor opens with only the scheme, host and port of the link, without the path and
    // query.
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("https://try.bunda.id:8443/kelas?x=1"))).setup();
    MainActivity a = c.get();
    assertEquals(BAWAAN + "/", web(a).getLastLoadedUrl());
    assertEquals(BAWAAN, alamatTersimpan(a));
    assertEquals("https://try.bunda.id:8443", cari(a, EditText.class, null).getText().toString());
    // Confirming saves that address and loads it with a trailing slash.
    cari(a, TextView.class, "Simpan dan buka").performClick();
    assertEquals("https://try.bunda.id:8443/", web(a).getLastLoadedUrl());
    assertEquals("https://try.bunda.id:8443", alamatTersimpan(a));

    // Once the link's address matches the saved portal, the full link with its path loads directly
    // and no editor opens.
    c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://try.bunda.id:8443/kerjakan/3")));
    assertEquals("https://try.bunda.id:8443/kerjakan/3", web(a).getLastLoadedUrl());
    assertNull(cari(a, EditText.class, null));

    // A plain http link, and shared text that has only an http link, open no editor.
    c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://polos.id/")));
    Intent kirim = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "Tanpa tautan http://polos.id");
    c.newIntent(kirim);
    assertNull(cari(a, EditText.class, null));

    kirim.putExtra(Intent.EXTRA_TEXT, "Portal: \"https://wa.bunda.id/masuk?k=7\" dan https://lain.id");
    c.newIntent(kirim);
    assertEquals("https://wa.bunda.id", cari(a, EditText.class, null).getText().toString());
    assertEquals("https://try.bunda.id:8443/kerjakan/3", web(a).getLastLoadedUrl());
    assertEquals("https://try.bunda.id:8443", alamatTersimpan(a));
  }

  @Test
  public void gantiAlamatPortal() {
    MainActivity a = mulai();
    WebViewClient klien = web(a).getWebViewClient();
    assertTrue(klien.shouldOverrideUrlLoading(null, minta("bunda-app://alamat", true)));
    assertEquals(BAWAAN, cari(a, EditText.class, null).getText().toString());
    assertNotNull(cari(a, ImageView.class, null).getDrawable());

    // An http address and the bare name "localhost" are both refused with "Alamat belum benar",
    // whether sent by the button or by IME_ACTION_GO. The saved address does not change.
    cari(a, EditText.class, null).setText("http://polos.id");
    cari(a, TextView.class, "Simpan dan buka").performClick();
    assertNotNull(cari(a, TextView.class, "Alamat belum benar"));
    cari(a, EditText.class, null).setText("localhost");
    cari(a, EditText.class, null).onEditorAction(EditorInfo.IME_ACTION_GO);
    assertNotNull(cari(a, TextView.class, "Alamat belum benar"));
    assertEquals(BAWAAN, alamatTersimpan(a));

    // Closing the editor shows the WebView again.
    cari(a, TextView.class, "Kembali ke portal").performClick();
    assertNull(cari(a, EditText.class, null));
    assertEquals(View.VISIBLE, cari(a, WebView.class, null).getVisibility());
    assertEquals(BAWAAN + "/", web(a).getLastLoadedUrl());

    klien.onReceivedError(null, minta(BAWAAN + "/", true), null);
    cari(a, TextView.class, "Ganti alamat portal").performClick();
    cari(a, EditText.class, null).setText("portal.baru.id:8080/masuk");
    cari(a, EditText.class, null).onEditorAction(EditorInfo.IME_ACTION_GO);
    assertEquals("https://portal.baru.id:8080", alamatTersimpan(a));
    assertEquals("https://portal.baru.id:8080/", web(a).getLastLoadedUrl());
    assertNull(cari(a, EditText.class, null));
  }

  @Test
  public void tautanLuarKeAplikasiLain() {
    MainActivity a = mulai();
    WebViewClient klien = web(a).getWebViewClient();
    // A link on the portal's own host returns false, so the WebView loads it itself and no intent
    // is started.
    assertFalse(klien.shouldOverrideUrlLoading(null, minta(BAWAAN + "/kelas", true)));
    assertNull(shadowOf(a).getNextStartedActivity());

    // A link to another host returns true and goes to an ACTION_VIEW intent. The WebView's last
    // loaded page stays the same.
    assertTrue(klien.shouldOverrideUrlLoading(null, minta("https://youtube.com/watch?v=1", true)));
    Intent keluar = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, keluar.getAction());
    assertEquals("https://youtube.com/watch?v=1", keluar.getDataString());
    assertEquals(BAWAAN + "/", web(a).getLastLoadedUrl());
  }

  @Test
  public void unduhanKeAplikasiLain() {
    MainActivity a = mulai();
    // The arguments are url, user agent, content disposition, MIME type and length. The download
    // goes to another app as an ACTION_VIEW of the same URL.
    web(a).getDownloadListener().onDownloadStart(BAWAAN + "/soal.pdf", "", "", "application/pdf", 10);
    Intent keluar = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, keluar.getAction());
    assertEquals(BAWAAN + "/soal.pdf", keluar.getDataString());
  }

  @Test
  public void portalGagalDibuka() {
    MainActivity a = mulai();
    WebViewClient klien = web(a).getWebViewClient();
    // An error on a sub-resource (not the main frame) shows no error panel. Only a main-frame
    // error does.
    klien.onReceivedError(null, minta(BAWAAN + "/gambar.png", false), null);
    assertNull(cari(a, TextView.class, "Portal belum dapat dibuka"));

    klien.onReceivedError(null, minta(BAWAAN + "/", true), null);
    assertNotNull(cari(a, TextView.class, "Portal belum dapat dibuka"));
    cari(a, TextView.class, "Coba lagi").performClick();
    assertNull(cari(a, TextView.class, "Portal belum dapat dibuka"));
    // "Coba lagi" hides the panel and reloads exactly once.
    assertEquals(1, web(a).getReloadInvocations());
  }

  @Test
  public void videoLayarPenuh() {
    MainActivity a = mulai();
    WebChromeClient chrome = web(a).getWebChromeClient();
    // Counts how often each custom view's close callback runs. Index 0 belongs to the first view
    // and index 1 to the second.
    int[] ditutup = new int[2];
    View video = new View(a);
    chrome.onShowCustomView(video, () -> ditutup[0]++);
    assertNotNull(video.getParent());
    assertEquals(View.GONE, cari(a, WebView.class, null).getVisibility());
    assertTrue(layarMenyala(a));
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());

    View kedua = new View(a);
    // While one video is full screen, a second one is refused: it is never attached, and its
    // callback runs right away.
    chrome.onShowCustomView(kedua, () -> ditutup[1]++);
    assertNull(kedua.getParent());
    assertEquals(1, ditutup[1]);

    // Hiding detaches the video and runs its callback once. It also brings the WebView back,
    // clears keep-screen-on and returns to portrait.
    chrome.onHideCustomView();
    assertNull(video.getParent());
    assertEquals(1, ditutup[0]);
    assertEquals(View.VISIBLE, cari(a, WebView.class, null).getVisibility());
    assertFalse(layarMenyala(a));
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
  }

  @Test
  public void layarMenyalaSaatMengerjakan() {
    MainActivity a = mulai();
    WebViewClient klien = web(a).getWebViewClient();
    // Keep-screen-on follows the finished page: it is set for a /kerjakan/ path and cleared for
    // the /hasil/ path.
    klien.onPageFinished(null, BAWAAN + "/kerjakan/12");
    assertTrue(layarMenyala(a));
    klien.onPageFinished(null, BAWAAN + "/hasil/12");
    assertFalse(layarMenyala(a));
  }

  @Test
  public void tombolKembaliBerurutan() {
    MainActivity a = mulai();
    web(a).getWebViewClient().shouldOverrideUrlLoading(null, minta("bunda-app://alamat", true));
    int[] ditutup = new int[1];
    View video = new View(a);
    web(a).getWebChromeClient().onShowCustomView(video, () -> ditutup[0]++);

    // Back closes layers in order: full-screen video first, then the address editor, then WebView
    // history, and only then the activity.
    tombolKembali(a);
    assertNull(video.getParent());
    assertEquals(1, ditutup[0]);
    assertNotNull(cari(a, EditText.class, null));

    tombolKembali(a);
    assertNull(cari(a, EditText.class, null));
    assertEquals(View.VISIBLE, cari(a, WebView.class, null).getVisibility());

    // setCanGoBack fakes WebView history, so back calls goBack instead of finishing.
    web(a).setCanGoBack(true);
    tombolKembali(a);
    assertEquals(1, web(a).getGoBackInvocations());
    assertFalse(a.isFinishing());

    web(a).setCanGoBack(false);
    tombolKembali(a);
    assertTrue(a.isFinishing());
  }
}
