// Stand-in for the app's download server (sticker/background catalogue, group images, effect and
// font files), which can't be had. A small HTTP server on 127.0.0.1 that serves one folder:
//   /version.json  {"code":"..."}, the code changes whenever the catalogue does
//   /data.json     the catalogue DownloadBean reads, built from <folder>/background/<group>/* and
//                  <folder>/sticker/<group>/* (one group per sub-folder, files in name order)
//   /<path>        any file under the folder, e.g. background/<group>/<file>, filter/film_01.png,
//                  font/font_03.ttf
// Start: java stubs/com/prisario/server/DownloadServer.java <folder> [port] (port 0 = a free one),
// then point the app at the printed address with -Ddownload.server.url=<address>.
package com.prisario.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

public class DownloadServer implements HttpHandler {
    private final File root;
    private final HttpServer server;

    private DownloadServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static DownloadServer start(File root, int port) throws IOException {
        return new DownloadServer(root, port);
    }

    public static void main(String[] args) throws IOException {
        DownloadServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println(server.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/data.json")) {
            body = catalogue().getBytes("UTF-8");
        } else if (path.equals("/version.json")) {
            body = ("{\"code\":\"" + Integer.toHexString(catalogue().hashCode()) + "\"}").getBytes("UTF-8");
        } else {
            File file = new File(root, path).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String catalogue() throws IOException {
        return "{\"backgrounds\":" + groups("background") + ",\"stickers\":" + groups("sticker") + "}";
    }

    private String groups(String type) throws IOException {
        StringBuilder json = new StringBuilder();
        File[] dirs = new File(root, type).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File dir : dirs) {
                File[] files = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.isFile();
                    }
                });
                if (files == null || files.length == 0) {
                    continue;
                }
                Arrays.sort(files);
                long size = 0;
                StringBuilder list = new StringBuilder();
                for (File file : files) {
                    size += file.length();
                    list.append(list.length() == 0 ? "" : ",").append("{\"url\":\"").append(url(type, dir, file)).append("\"}");
                }
                String first = url(type, dir, files[0]);
                json.append(json.length() == 0 ? "" : ",")
                        .append("{\"group_name\":\"").append(dir.getName().replace("\\", "\\\\").replace("\"", "\\\""))
                        .append("\",\"preview_bg_url\":\"").append(first)
                        .append("\",\"group_bg_url\":\"").append(first)
                        .append("\",\"totalSize\":\"").append(size)
                        .append("\",\"dataList\":[").append(list).append("]}");
            }
        }
        return "[" + json + "]";
    }

    private static String url(String type, File dir, File file) throws IOException {
        return type + "/" + URLEncoder.encode(dir.getName(), "UTF-8").replace("+", "%20")
                + "/" + URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
    }
}
