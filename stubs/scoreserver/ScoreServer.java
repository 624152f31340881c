// Stand-in for the game's high-score server (scores.example/j_index.cfm), which cannot be had here.
// Reached through the JVM's http.proxyHost/http.proxyPort; keeps the scores in memory while it runs.
// Start: java stubs/scoreserver/ScoreServer.java [port]   (default 8099)
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class ScoreServer
{
    private final List<String[]> entries = new ArrayList<String[]>(); // {name, score}, best first
    private int lastId = 0;

    public static void main(String[] args) throws Exception
    {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Score server stand-in on port " + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws Exception
    {
        final ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = scores.answer(query == null ? "" : query).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        return server;
    }

    // gv = base64 of gameId.score.level.stage.checksum.rounds.player
    synchronized String answer(String query)
    {
        String gv = "";
        for (String part : query.split("&"))
        {
            if (part.startsWith("gv="))
            {
                gv = new String(Base64.getDecoder().decode(part.substring(3)));
            }
        }
        String[] fields = gv.split("\\.", 7);
        String[] recorded = { "", "" };
        int id = 0;
        int rank = 0;
        if (fields.length == 7 && fields[3].equals("5"))
        {
            int score = Integer.parseInt(fields[5]);
            while (rank < entries.size() && Integer.parseInt(entries.get(rank)[1]) >= score)
            {
                rank++;
            }
            recorded = new String[] { fields[6], fields[5] };
            entries.add(rank++, recorded);
            id = ++lastId;
        }
        // the game reads a trailing entry with its id and rank after every list (empty on a fetch)
        return "<scores>" + topTen() + entry(recorded) + "<id>" + id + "</id><rank>" + rank + "</rank></scores>";
    }

    private String topTen()
    {
        StringBuilder xml = new StringBuilder("<highscores>");
        for (int i = 0; i < entries.size() && i < 10; i++)
        {
            xml.append(entry(entries.get(i)));
        }
        return xml.append("</highscores>").toString();
    }

    private static String entry(String[] e)
    {
        return "<entry><name>" + e[0] + "</name><score>" + e[1] + "</score></entry>";
    }
}
