/*
 * Stand-in for the remote image-classification server that the collection library's
 * HttpUtil.postV2 posts to (the url a caller sets with CollectionConfig.setUrl). It runs on this
 * machine (127.0.0.1, a free port) and answers from the image it receives: the quality is the
 * image's sharpness, the type is the class whose document colour is nearest the image's
 * background colour, and the probability is that class's share of a softmax over the colour
 * distances.
 *
 * Request: POST, JSON body {"image": Base64 JPEG, "classifyTag": tag}.
 * Answer: {"returnCode": "0", "returnMsg", "Data": [{"imagetype", "imageCode",
 * "quality", "class_info": {"class_probability"}}]}; a request without a readable image gets a
 * non-zero returnCode and no Data.
 */
package com.baidu.ocrcollection.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ClassifyImageServer {

    private static final String PATH = "/classifyImage";

    /**
     * The classes the server knows: type, image code and the RGB colour of such a document.
     */
    private static final String[] TYPES = {"id_card", "bank_card", "invoice", "medical_record"};
    private static final String[] CODES = {"1", "2", "3", "4"};
    private static final int[][] COLOURS = {{200, 220, 240}, {40, 70, 140}, {240, 200, 200}, {250, 250, 250}};

    /**
     * Colour distance that divides a class's softmax weight by e.
     */
    private static final double COLOUR_SCALE = 20.0;

    /**
     * Mean luminance step between neighbouring pixels that counts as fully sharp (quality 1).
     */
    private static final double SHARP_GRADIENT = 10.0;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private volatile String lastClassifyTag;

    private ClassifyImageServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.setExecutor(executor);
    }

    /**
     * Starts a server on 127.0.0.1 and a free port; its url is {@link #getUrl()}.
     */
    public static ClassifyImageServer start() throws IOException {
        ClassifyImageServer classifyServer = new ClassifyImageServer();
        classifyServer.server.start();
        return classifyServer;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /**
     * The classify tag of the last request.
     */
    public String getLastClassifyTag() {
        return lastClassifyTag;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        BufferedImage image = null;
        try {
            JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            lastClassifyTag = request.getString("classifyTag");
            image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(request.getString("image"))));
        } catch (RuntimeException e) {
            // not JSON, no image or not Base64: answered below as an unreadable image
        }
        if (image == null) {
            answer.put("returnCode", "1001");
            answer.put("returnMsg", "image cannot be read");
        } else {
            answer.put("returnCode", "0");
            answer.put("returnMsg", "success");
            JSONArray data = new JSONArray();
            data.add(classify(image));
            answer.put("Data", data);
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static JSONObject classify(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);

        int[] background = backgroundColour(pixels);
        double[] weights = new double[TYPES.length];
        double sum = 0;
        int best = 0;
        for (int i = 0; i < TYPES.length; i++) {
            double dr = background[0] - COLOURS[i][0];
            double dg = background[1] - COLOURS[i][1];
            double db = background[2] - COLOURS[i][2];
            weights[i] = Math.exp(-Math.sqrt(dr * dr + dg * dg + db * db) / COLOUR_SCALE);
            sum += weights[i];
            if (weights[i] > weights[best]) {
                best = i;
            }
        }

        JSONObject classInfo = new JSONObject();
        classInfo.put("class_probability", weights[best] / sum);
        JSONObject data = new JSONObject();
        data.put("imagetype", TYPES[best]);
        data.put("imageCode", CODES[best]);
        data.put("quality", sharpness(pixels, width, height));
        data.put("class_info", classInfo);
        return data;
    }

    /**
     * Mean colour of the pixels in the most common colour bucket (16 levels per channel).
     */
    private static int[] backgroundColour(int[] pixels) {
        int[] counts = new int[4096];
        for (int p : pixels) {
            counts[bucket(p)]++;
        }
        int mode = 0;
        for (int i = 1; i < counts.length; i++) {
            if (counts[i] > counts[mode]) {
                mode = i;
            }
        }
        long r = 0, g = 0, b = 0;
        for (int p : pixels) {
            if (bucket(p) == mode) {
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
        }
        int n = counts[mode];
        return new int[]{(int) (r / n), (int) (g / n), (int) (b / n)};
    }

    private static int bucket(int p) {
        return ((p >> 20) & 0xf) << 8 | ((p >> 12) & 0xf) << 4 | ((p >> 4) & 0xf);
    }

    /**
     * Mean absolute luminance step to the right and lower neighbours, scaled so that
     * SHARP_GRADIENT and above give 1: a flat or blurred image scores near 0.
     */
    private static double sharpness(int[] pixels, int width, int height) {
        double total = 0;
        long steps = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int l = luminance(pixels[y * width + x]);
                if (x + 1 < width) {
                    total += Math.abs(l - luminance(pixels[y * width + x + 1]));
                    steps++;
                }
                if (y + 1 < height) {
                    total += Math.abs(l - luminance(pixels[(y + 1) * width + x]));
                    steps++;
                }
            }
        }
        return steps == 0 ? 0 : Math.min(1.0, total / steps / SHARP_GRADIENT);
    }

    private static int luminance(int p) {
        return (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
    }
}
