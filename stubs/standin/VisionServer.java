// Plain local stand-in for the Google Cloud Vision server (SafeSearch), which can't be reached here.
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import javax.imageio.ImageIO;

public class VisionServer {
  static final String[] L = {"VERY_UNLIKELY", "UNLIKELY", "POSSIBLE", "LIKELY", "VERY_LIKELY"};
  static HttpServer server;

  public static synchronized void start(int port) {
    if (server != null) return;
    try {
      server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    server.createContext("/v1/images:annotate", VisionServer::handle);
    server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
    server.start();
  }

  static int level(long k, long n) {
    double s = (double) k / n;
    return s > .5 ? 4 : s > .3 ? 3 : s > .1 ? 2 : s > .02 ? 1 : 0;
  }

  static void handle(HttpExchange ex) throws IOException {
    int code = 200;
    Object out;
    try (InputStream body = ex.getRequestBody()) {
      InputStream in = "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(body) : body;
      List<Object> res = new ArrayList<>();
      // Every request gets SafeSearch regardless of requested features, and no API key is checked.
      for (JsonElement r : JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject().getAsJsonArray("requests")) {
        String b64 = r.getAsJsonObject().getAsJsonObject("image").get("content").getAsString();
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64.replace('-', '+').replace('_', '/'))));
        long skin = 0, red = 0, n = (long) img.getWidth() * img.getHeight();
        for (int y = 0; y < img.getHeight(); y++)
          for (int x = 0; x < img.getWidth(); x++) {
            int p = img.getRGB(x, y), R = p >> 16 & 255, G = p >> 8 & 255, B = p & 255;
            if (R > 95 && G > 40 && B > 20 && R > G && R > B && R - Math.min(G, B) > 15) skin++;
            if (R > 150 && G < 80 && B < 80) red++;
          }
        // Levels come from skin-toned and strongly red pixel shares, not a model; spoof is always
        // VERY_UNLIKELY.
        int adult = level(skin, n), violence = level(red, n);
        res.add(Map.of("safeSearchAnnotation", Map.of("adult", L[adult], "spoof", L[0],
            "medical", L[violence / 2], "violence", L[violence], "racy", L[Math.max(adult - 1, 0)])));
      }
      out = Map.of("responses", res);
    } catch (Exception e) {
      // One bad image fails the whole batch; the real API reports errors per image.
      code = 400;
      out = Map.of("error", Map.of("code", 400, "message", "" + e));
    }
    byte[] b = new Gson().toJson(out).getBytes("UTF-8");
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    ex.sendResponseHeaders(code, b.length);
    try (OutputStream os = ex.getResponseBody()) { os.write(b); }
  }
}
