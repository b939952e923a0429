/*
 * Exercises ImageManager against a local GameServer over the stubs/gameserver/data folder. Images
 * download into the cache under an MD5-based name, and later calls are answered without the server
 * and scaled to a laid out view. SD-card mode stores and deletes in its own folder, and saved
 * bytes read back unchanged.
 */
package pl.quanenex.kubus.gry2.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;
import pl.quanenex.kubus.gry2.Host;
import pl.quanenex.kubus.gry2.R;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

	private final Context app = Host.app();
	private final String url = app.getString(R.string.image_url) + "320x320/level3.jpg";

	/**
	 * Hex digits of the text's MD5 plus .jpg. BigInteger drops leading zeros, so the name can be
	 * shorter than 32 digits, and the tests expect cached files under exactly this name.
	 */
	private String md5Name(String text) throws Exception {
		return new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())).toString(16) + ".jpg";
	}

	@Test
	public void downloadsOnceIntoTheCacheAndScalesForALaidOutView() throws Exception {
		ImageManager images = ImageManager.getInstance();
		GameServer server = Host.server("stubs/gameserver/data");
		// The server is stopped in finally so that a failed assertion does not leave its port
		// bound for later tests.
		try {
			assertEquals(320, images.downloadByteImageAndSave(url, null, app, false).getWidth());
			// The server matches on the path only and ignores the query string, so the same
			// 320-wide image comes back.
			assertEquals(320, images.downloadByteImageAndSave(url + "?from=menu/levels", null, app, false).getWidth());
		} finally {
			server.stop();
		}
		assertTrue(new File(app.getCacheDir(), md5Name(url)).exists());
		ImageView view = new ImageView(app);
		// A view that was never laid out has no size; the 40x40 layout gives the scaled result its
		// width.
		view.layout(0, 0, 40, 40);
		// The server is stopped by now, so this bitmap comes from what the earlier downloads kept.
		assertEquals(40, images.downloadByteImageAndSave(url, view, app, true).getWidth());
		assertEquals(40, images.getFromInputStream(new FileInputStream(new File(app.getCacheDir(), md5Name(url))), view, app, true).getWidth());
		// A bare file name is read from the cache folder, unscaled, so the 320 original comes
		// back.
		assertEquals(320, images.getBitmapFromPath(md5Name(url), app).getHeight());
	}

	@Test
	public void sdCardModeStoresInTheSdFolderAndDeletesFromIt() throws Exception {
		ImageManager images = new ImageManager();
		images.setImageMenagerToDownloadFromSDCard();
		GameServer server = Host.server("stubs/gameserver/data");
		try {
			images.downloadByteImageAndSave(url, null, app, false);
		} finally {
			server.stop();
		}
		File stored = new File(images.root_for_sd, md5Name(url));
		assertTrue(stored.exists());
		assertFalse(new File(app.getCacheDir(), md5Name(url)).exists());
		images.deleteAllImages();
		assertFalse(stored.exists());
	}

	@Test
	public void savedFilesReadBack() throws Exception {
		File dir = new File(app.getCacheDir(), "saved");
		Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		assertTrue(ImageManager.getInstance().saveFileToPath(dir.getPath(), "a.png", png.toByteArray()));
		assertArrayEquals(png.toByteArray(), ImageManager.getByteArrayFromFile(new File(dir, "a.png")));
		assertEquals(6, ImageManager.getInstance().getBitmapFromPath("saved/a.png", app).getWidth());
	}
}
