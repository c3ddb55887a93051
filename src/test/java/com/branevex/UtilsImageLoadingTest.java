package com.branevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.j256.ormlite.dao.DaoFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.branevex.cache.DataCache;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.Biller;
import com.branevex.db.model.UserBiller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsImageLoadingTest {

	/**
	 * A biller with no bundled drawable shows its logo from the logo URL: the image loader the
	 * Application set up fetches it and draws it in the ImageView.
	 */
	@Test
	public void billerLogoUrlIsDrawnInTheImageView() throws Exception {
		BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				red.setRGB(x, y, 0xFF0000);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(red, "png", png);
		final byte[] body = png.toByteArray();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getResponseHeaders().add("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			Biller biller = new Biller();
			biller.setId("zeta_power");
			biller.setName("Zeta Power");
			biller.setLogo("http://localhost:" + server.getAddress().getPort() + "/zeta_power.png");
			DataHelper helper = (DataHelper) BraneVexHelperManager.getHelper(context, BraneVexHelperManager.defaultOpenHelperLoader);
			DaoFactory.getBillerDao(helper.getConnectionSource()).create(biller);
			BraneVexHelperManager.releaseHelper();
			DataCache.getInstance(context, true);

			UserBiller userBiller = new UserBiller();
			userBiller.setBillerId("zeta_power");
			userBiller.setBillerName("Zeta Power");
			ImageView imageView = new ImageView(context);
			Utils.setBillerIcon(context, imageView, userBiller);

			Bitmap shown = null;
			for (int i = 0; i < 250 && shown == null; i++) {
				Thread.sleep(20);
				((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
				Drawable drawable = imageView.getDrawable();
				if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 8) {
					shown = ((BitmapDrawable) drawable).getBitmap();
				}
			}
			assertTrue("logo not shown", shown != null);
			assertEquals(0xFFFF0000, shown.getPixel(4, 4));
		} finally {
			server.stop(0);
		}
	}
}
