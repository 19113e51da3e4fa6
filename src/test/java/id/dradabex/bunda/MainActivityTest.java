package id.dradabex.bunda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private static final String BAWAAN = "https://bimbelbunda.com";

  // ---------- Alat bantu ----------

  private static MainActivity mulai() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private static void simpanAlamat(String alamat) {
    RuntimeEnvironment.getApplication().getSharedPreferences("bunda", 0)
        .edit().putString("alamat", alamat).commit();
  }

  private static String alamatTersimpan(Activity a) {
    return a.getSharedPreferences("bunda", 0).getString("alamat", null);
  }

  private static List<View> semua(View v) {
    List<View> hasil = new ArrayList<>();
    hasil.add(v);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) hasil.addAll(semua(((ViewGroup) v).getChildAt(i)));
    }
    return hasil;
  }

  private static <T extends View> T cari(Activity a, Class<T> jenis, String awalan) {
    for (View v : semua(a.getWindow().getDecorView())) {
      if (jenis.isInstance(v) && (awalan == null || ((TextView) v).getText().toString().startsWith(awalan))) {
        return jenis.cast(v);
      }
    }
    return null;
  }

  private static ShadowWebView web(Activity a) {
    return shadowOf(cari(a, WebView.class, null));
  }

  // ---------- Tugas aplikasi ----------

  @Test
  public void bukaPortalSaatMulai() {
    Intent peluncur = Intent.makeMainActivity(
        new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
    MainActivity a = Robolectric.buildActivity(MainActivity.class, peluncur).setup().get();
    assertEquals(BAWAAN + "/", web(a).getLastLoadedUrl());
    assertEquals(BAWAAN, alamatTersimpan(a));

    simpanAlamat("https://lama.trycloudflare.com");
    a = mulai();
    assertEquals(BAWAAN + "/", web(a).getLastLoadedUrl());
    assertEquals(BAWAAN, alamatTersimpan(a));

    simpanAlamat("https://portal.sekolah.id");
    assertEquals("https://portal.sekolah.id/", web(mulai()).getLastLoadedUrl());
  }
}
