/*
 * Adds creation and modification dates and the last contributor to PageMeta's id and name;
 * SpringNote.toPage sets every field from response XML.
 */
package rath.toys.springnote;

import java.util.Date;

/**
 * 생성, 수정 정보를 가진 페이지.
 * 
 */
public class Page extends PageMeta {
    Date creationDate;
    Date lastModifiedDate;
    String lastContributor;

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public String getLastContributor() {
        return lastContributor;
    }
}
