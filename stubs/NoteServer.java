/*
 * Stand-in for the note server, for runs and tests here: pages and attachments in memory, any credentials.
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

public class NoteServer implements HttpHandler {
    static long next = 1;
    // page id -> title, source, date_created, date_modified, contributor_modified
    static Map<Long, String[]> pages = new TreeMap<Long, String[]>();
    // page id -> attachment id -> file name, bytes
    static Map<Long, Map<Long, Object[]>> files = new HashMap<Long, Map<Long, Object[]>>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8090), 0);
        server.createContext("/", new NoteServer());
        server.start();
    }

    public synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String call = x.getRequestMethod() + " " + path.replaceAll("\\d+", "N");
        Matcher m = Pattern.compile("\\d+").matcher(path);
        Long pid = m.find() ? Long.valueOf(m.group()) : null;
        Long aid = m.find() ? Long.valueOf(m.group()) : null;
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : x.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        String now = format.format(new Date());
        String auth = x.getRequestHeaders().getFirst("Authorization").substring(6);
        String user = new String(Base64.getDecoder().decode(auth), "UTF-8").split(":")[0];
        String out = "";
        byte[] data = null;
        int status = 200;
        if (pid != null && !pages.containsKey(pid) || aid != null && !files.get(pid).containsKey(aid)) {
            status = 404;
        } else if (call.equals("GET /pages.xml")) {
            String text = q.get("q");
            for (Long id : pages.keySet()) {
                String[] p = pages.get(id);
                if (text == null || p[0].contains(text) || q.get("fulltext").equals("true") && p[1].contains(text)) {
                    out += page(id);
                }
            }
            out = "<pages>" + out + "</pages>";
        } else if (call.equals("POST /pages.xml")) {
            Element e = parse(x);
            pid = next++;
            pages.put(pid, new String[] {text(e, "title"), text(e, "source"), now, now, user});
            files.put(pid, new LinkedHashMap<Long, Object[]>());
            out = page(pid);
            status = 201;
        } else if (call.equals("PUT /pages/N.xml")) {
            String[] p = pages.get(pid);
            p[1] = text(parse(x), "source");
            p[3] = now;
            p[4] = user;
            out = page(pid);
        } else if (call.equals("DELETE /pages/N.xml")) {
            pages.remove(pid);
            files.remove(pid);
        } else if (call.equals("GET /pages/N/attachments.xml")) {
            for (Long id : files.get(pid).keySet()) {
                out += attachment(pid, id);
            }
            out = "<attachments>" + out + "</attachments>";
        } else if (call.equals("POST /pages/N/attachments.xml")) {
            aid = next++;
            files.get(pid).put(aid, new Object[] {q.get("filename"), x.getRequestBody().readAllBytes()});
            out = attachment(pid, aid);
            status = 201;
        } else if (call.equals("GET /pages/N/attachments/N")) {
            data = (byte[]) files.get(pid).get(aid)[1];
        } else if (call.equals("DELETE /pages/N/attachments/N.xml")) {
            files.get(pid).remove(aid);
        } else {
            status = 404;
        }
        byte[] body = data != null ? data : out.getBytes("UTF-8");
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    static String page(long id) {
        String[] p = pages.get(id);
        return "<page>" + tag("identifier", "" + id) + tag("title", p[0]) + tag("date_created", p[2])
            + tag("date_modified", p[3]) + tag("contributor_modified", p[4]) + "</page>";
    }

    static String attachment(long pid, long id) {
        return "<attachment>" + tag("identifier", "" + id) + tag("title", (String) files.get(pid).get(id)[0]) + "</attachment>";
    }

    static Element parse(HttpExchange x) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(x.getRequestBody()).getDocumentElement();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    static String text(Element e, String tag) {
        return e.getElementsByTagName(tag).item(0).getTextContent();
    }

    static String tag(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
    }
}
