/*
 * Holds one file attached to a page: pageId is fixed at construction, while SpringNote fills id
 * and title from server XML.
 */
package rath.toys.springnote;

/**
 * 페이지에 첨부된 파일.
 * 
 */
public class Attachment {
    final long pageId;
    long id;
    String title;

    public Attachment(long pageId) {
        this.pageId = pageId;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
