/*
 * Stand-in for the weather service that common.WeatherFetcher asks; not part of the app.
 * GET /weather?city=NAME answers {"city":..,"temp":..,"condition":..} from a properties file of
 * NAME=temperature,condition lines, read on each request, and 404 for a city the file lacks.
 * Run: java stubs/WeatherServer.java 8080 stubs/weather.properties
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class WeatherServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("weather stub on http://localhost:" + args[0] + "/weather?city=NAME");
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/weather", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String city = URLDecoder.decode(query == null ? "" : query.replaceFirst("^city=", ""),
                    StandardCharsets.UTF_8);
            Properties table = new Properties();
            try (Reader in = Files.newBufferedReader(data)) {
                table.load(in);
            }
            String entry = table.getProperty(city);
            if (entry == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String[] parts = entry.split(",", 2);
                byte[] body = String.format("{\"city\":\"%s\",\"temp\":%s,\"condition\":\"%s\"}",
                        city, parts[0].trim(), parts[1].trim()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
