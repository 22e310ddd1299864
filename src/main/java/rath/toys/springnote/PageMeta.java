package rath.toys.springnote;

/**
 * 페이지 목록에 나오는 페이지의 기본 정보.
 * 
 */
public class PageMeta {
    /**
     * Set from the identifier element; page request paths are built from it.
     */
    long id;
    String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
