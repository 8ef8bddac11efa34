/*
 * Stand-in for the tax office's server, for trying and testing the program on this machine. It activates
 * the clients registered in its settings file, hands out their settings and the update jar, and keeps and
 * prints the transactions it receives. Start it from the project folder, after mvn package:
 *     java -cp target/Etax.jar stubs/EtaxServer.java stubs/server.json
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EtaxServer {
    static JSONObject settings;
    static List<Object> received = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        settings = new JSONObject(Files.readString(Path.of(args[0])));
        int port = settings.getInt("port");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", EtaxServer::handle);
        server.start();
        System.out.println("EtaxServer listening on port " + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        byte[] body = null;
        if (exchange.getRequestMethod().equals("GET")) {
            if (query.containsKey("kode")) {
                body = activate(query.get("kode"));
            } else if (path.endsWith("Config")) {
                body = config(query.get("npwp"));
            } else if (path.endsWith("file_etax/Etax.jar")) {
                body = Files.readAllBytes(Path.of(settings.getString("jar")));
                System.out.println("update: " + body.length + " bytes handed out");
            }
        } else {
            String parameter = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("parameter");
            body = path.endsWith("EditStatConfig") ? editStatConfig(parameter) : receive(path, parameter);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text == null) return fields;
        for (String pair : text.split("&")) {
            String[] keyValue = pair.split("=", 2);
            fields.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    static JSONObject client(String key, String value) {
        JSONArray clients = settings.getJSONArray("clients");
        for (int i = 0; i < clients.length(); i++) {
            if (clients.getJSONObject(i).getString(key).equals(value)) return clients.getJSONObject(i);
        }
        return null;
    }

    static byte[] answer(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** GET ...?kode=K: the client's fields with pesan "1"; an unknown code is refused. */
    static byte[] activate(String kode) {
        JSONObject client = client("kode_aktivasi", kode);
        System.out.println("activation " + kode + ": " + (client == null ? "refused" : client.getString("id_client")));
        if (client == null) return answer(new JSONObject().put("pesan", "0"));
        return answer(new JSONObject(client.toString()).put("pesan", "1"));
    }

    /** GET ...Config?npwp=N: the client's fields with ver_etax and stat_config, as JSON text. */
    static byte[] config(String npwp) {
        JSONObject client = client("id_client", npwp);
        System.out.println("config " + npwp + ": " + (client == null ? "unknown" : "stat_config " + client.getString("stat_config")));
        if (client == null) return answer(new JSONObject().put("success", 0));
        JSONObject message = new JSONObject(client.toString()).put("ver_etax", settings.get("ver_etax"));
        return answer(new JSONObject().put("success", 1).put("fungsi", "krmDataJsonConfig").put("message", message.toString()));
    }

    /** POST ...EditStatConfig, parameter = id_client: the client's settings have been taken. */
    static byte[] editStatConfig(String idClient) {
        JSONObject client = client("id_client", idClient);
        if (client == null) return answer(new JSONObject().put("success", 0));
        client.put("stat_config", "0");
        System.out.println("EditStatConfig " + idClient + ": stat_config 0");
        return answer(new JSONObject().put("success", 1).put("fungsi", "krmDataJsonEditStatConfig"));
    }

    /** POST to url_server (menus 1 and 2), ...Excel (menu 3) or ...Sqlserver (menu 4): keeps the records. */
    static byte[] receive(String path, String parameter) {
        String endpoint = path.endsWith("Excel") ? "Excel" : path.endsWith("Sqlserver") ? "Sqlserver" : "data";
        JSONArray records = new JSONArray(parameter.replace("/and/", "&"));
        records.forEach(received::add);
        System.out.println(endpoint + ": " + records.length() + " records " + records);
        String message = records.length() + " record(s) received, " + received.size() + " in total";
        return answer(new JSONObject().put("success", 1).put("fungsi", "krmDataJson" + endpoint).put("message", message));
    }
}
