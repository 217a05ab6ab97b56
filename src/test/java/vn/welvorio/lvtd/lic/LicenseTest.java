package vn.welvorio.lvtd.lic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.welvorio.Host;
import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.activity.RegisterActivity;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    private static void setProperty(String name, String value) {
        if (value == null) System.clearProperty(name); else System.setProperty(name, value);
    }

    @Test
    public void refusalOfTheLicenceServerClearsTheStoredKey() throws Exception {
        final String[] asked = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked[0] = ex.getRequestURI().toString();
            byte[] no = "0".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, no.length);
            ex.getResponseBody().write(no);
            ex.close();
        });
        server.start();
        String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            App app = (App) activity.getApplication();
            app.OptionLicense.setValue("0123ABCD");
            new License(activity).checkLicenseOnline(app.OptionLicense.getValue(), activity);
            for (int i = 0; i < 200 && !app.OptionLicense.getValue().isEmpty(); i++) Thread.sleep(50);
            assertEquals("", app.OptionLicense.getValue());
            assertTrue(asked[0], asked[0].startsWith(License.LICENSE_URL + "?key=0123ABCD&imei=" + Host.DEVICE_ID));
        } finally {
            setProperty("http.proxyHost", host);
            setProperty("http.proxyPort", port);
            server.stop(0);
        }
    }
}
