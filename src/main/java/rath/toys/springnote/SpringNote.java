/*
 * Wraps a note's REST API: each call builds a request with open, fails fast through check on error
 * status, parses the reply with xml, and maps elements through toPage or fill. The base URL comes
 * from the springnote.url system property on every request, and each request carries the note as
 * its domain parameter and the same Basic credentials. Attachment uploads and downloads stream
 * through copy, which reports progress to the listeners registered on this instance. Beyond the
 * listener list, the client holds only its fixed note name and auth header.
 */
package rath.toys.springnote;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import rath.toys.springnote.event.ProgressEvent;
import rath.toys.springnote.event.ProgressListener;
import rath.toys.springnote.util.DateUtil;

/**
 * 노트 하나의 페이지와 첨부파일을 다루는 REST API 클라이언트.
 * 
 */
public class SpringNote {
    private final String note;
    /**
     * Computed once as "Basic " plus the Base64 of openId, a colon and userKey in UTF-8; for "me"
     * and "key" the encoded text is "me:key". The open method sends it on every request.
     */
    private final String auth;
    /**
     * Called in registration order from copy, on the thread doing the transfer, once for each
     * chunk read.
     */
    private final List<ProgressListener> listeners = new ArrayList<ProgressListener>();

    public SpringNote(String note, String openId, String userKey) throws Exception {
        this.note = note;
        this.auth = "Basic " + Base64.getEncoder().encodeToString((openId + ":" + userKey).getBytes("UTF-8"));
    }

    public void addProgressListener(ProgressListener l) {
        listeners.add(l);
    }

    public List<PageMeta> getPages() throws Exception {
        // An empty query leaves only the domain parameter, so no filter is sent.
        return pages("");
    }

    public List<PageMeta> searchPages(String text, boolean fulltext) throws Exception {
        // Parameters start with & because open already adds "?domain=". The boolean is appended as
        // the text true or false, and the search text is URL-encoded.
        return pages("&q=" + URLEncoder.encode(text, "UTF-8") + "&fulltext=" + fulltext);
    }

    public Page addPage(String title, String content) throws Exception {
        // Both values are escaped so that & or < in them keep the XML body well formed. The
        // returned Page is parsed from the response, not built from the arguments.
        return page("POST", "/pages.xml", "<page><title>" + escape(title) + "</title><source>" + escape(content) + "</source></page>");
    }

    public Page updatePage(long id, String content) throws Exception {
        // The body has only a source element, so the title is not sent.
        return page("PUT", "/pages/" + id + ".xml", "<page><source>" + escape(content) + "</source></page>");
    }

    public void removePage(long id) throws Exception {
        // Only the status is checked; the response body is never read.
        check(open("DELETE", "/pages/" + id + ".xml", ""));
    }

    public List<Attachment> getAttachments(long pageId) throws Exception {
        // Each Attachment takes its pageId from the argument and its id and title from one
        // attachment element.
        NodeList nodes = xml(check(open("GET", "/pages/" + pageId + "/attachments.xml", ""))).getElementsByTagName("attachment");
        List<Attachment> list = new ArrayList<Attachment>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Attachment a = new Attachment(pageId);
            fill(a, (Element) nodes.item(i));
            list.add(a);
        }
        return list;
    }

    public void addAttachment(Attachment a, File file) throws Exception {
        // The file name travels URL-encoded in the query, because the body holds only the raw
        // bytes.
        HttpURLConnection con = open("POST", "/pages/" + a.pageId + "/attachments.xml", "&filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/octet-stream");
        // The declared length must match the bytes copy writes, so the file must not change size
        // during the upload.
        con.setFixedLengthStreamingMode(file.length());
        copy(new FileInputStream(file), con.getOutputStream(), a, file.length());
        // Reading the reply overwrites a's id and title, so the passed Attachment ends up with the
        // id from the response.
        fill(a, xml(check(con)));
    }

    public void downloadAttachment(Attachment a, File file) throws Exception {
        // Unlike the other attachment paths, this one has no .xml suffix. If the response has no
        // Content-Length, getContentLengthLong gives -1, so no progress event ever has transferred
        // equal to total.
        HttpURLConnection con = check(open("GET", "/pages/" + a.pageId + "/attachments/" + a.id, ""));
        copy(con.getInputStream(), new FileOutputStream(file), a, con.getContentLengthLong());
    }

    public void removeAttachment(Attachment a) throws Exception {
        check(open("DELETE", "/pages/" + a.pageId + "/attachments/" + a.id + ".xml", ""));
    }

    private List<PageMeta> pages(String query) throws Exception {
        // Shared by getPages and searchPages; each page element becomes a Page through toPage.
        NodeList nodes = xml(check(open("GET", "/pages.xml", query))).getElementsByTagName("page");
        List<PageMeta> list = new ArrayList<PageMeta>();
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add(toPage((Element) nodes.item(i)));
        }
        return list;
    }

    private Page page(String method, String path, String body) throws Exception {
        // The body must be written before check, because getResponseCode completes the request.
        HttpURLConnection con = open(method, path, "");
        con.setDoOutput(true);
        OutputStream out = con.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        return toPage(xml(check(con)));
    }

    private Page toPage(Element e) throws Exception {
        // Z parses offsets such as +0900 without a colon; any other form from
        // DateUtil.convertToJavaDate makes parse throw ParseException.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Page p = new Page();
        // A missing identifier element makes text throw NullPointerException, and non-numeric text
        // makes parseLong throw NumberFormatException.
        p.id = Long.parseLong(text(e, "identifier"));
        p.name = text(e, "title");
        p.creationDate = format.parse(DateUtil.convertToJavaDate(text(e, "date_created")));
        p.lastModifiedDate = format.parse(DateUtil.convertToJavaDate(text(e, "date_modified")));
        p.lastContributor = text(e, "contributor_modified");
        return p;
    }

    private void fill(Attachment a, Element e) {
        a.id = Long.parseLong(text(e, "identifier"));
        a.title = text(e, "title");
    }

    private static String text(Element e, String tag) {
        // Takes the first matching descendant in document order; with no match, item(0) is null
        // and getTextContent throws.
        return e.getElementsByTagName(tag).item(0).getTextContent();
    }

    private static String escape(String s) {
        // & is replaced first so the &lt; it adds is not escaped again; "a<b & c" becomes "a&lt;b
        // &amp; c". The > sign and quotes stay as they are, which is enough for element text.
        return s.replace("&", "&amp;").replace("<", "&lt;");
    }

    private HttpURLConnection open(String method, String path, String query) throws Exception {
        // The property is read on each call, so setting it before a request redirects that
        // request.
        HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("springnote.url", "http://api.springnote.com")
            + path + "?domain=" + URLEncoder.encode(note, "UTF-8") + query).openConnection();
        con.setRequestMethod(method);
        con.setRequestProperty("Authorization", auth);
        return con;
    }

    private HttpURLConnection check(HttpURLConnection con) throws Exception {
        // getResponseCode sends the request if it is still pending; 3xx codes pass, and 4xx or 5xx
        // throw with the method, URL and code.
        if (con.getResponseCode() >= 400) {
            throw new NoteException(con.getRequestMethod() + " " + con.getURL() + ": " + con.getResponseCode());
        }
        return con;
    }

    private Element xml(HttpURLConnection con) throws Exception {
        InputStream in = con.getInputStream();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        in.close();
        return root;
    }

    private void copy(InputStream in, OutputStream out, Attachment a, long total) throws Exception {
        // Chunks are at most 8192 bytes and done is cumulative. With a 20000-byte file and full
        // reads, events carry 8192, 16384 and 20000, and only the last equals total. An empty file
        // gives no events at all.
        byte[] buf = new byte[8192];
        long done = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            done += n;
            for (ProgressListener l : listeners) {
                l.transferProgress(new ProgressEvent(a, done, total));
            }
        }
        in.close();
        out.close();
    }
}
