/*
 * Runs an end-to-end check of a SpringNote account and prints each step to standard output. It
 * deletes pages named like the test page, then creates, updates and searches one page, and uploads
 * three random files to it as attachments. It then lists, downloads and deletes those attachments
 * and finally removes the page. Every later step uses the id of the page created earlier, so the
 * steps must run in this order; a failed creation throws, while a failed search only prints an
 * ERROR line.
 */
package rath.toys.springnote;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

/**
 * 테스트를 위한 액션.
 * 
 */
public class TestActions {
    /**
     * All operations in doTest go through this single instance.
     */
    private final SpringNote note;
    
    public TestActions(SpringNote note) {
        this.note = note;
    }
    
    public void doTest() throws Exception {
        String title = "__Test-API__";
        String content = "<p>내용없음</p>";
        
        System.out.println("* 페이지 목록 가져오는 중..");
        
        List<PageMeta> metas = note.getPages();
        
        // Deletes every page with the test title before creating it again, so a page left with the
        // same name does not make the title search ambiguous.
        for (PageMeta m : metas) {
            if (m.getName().equals(title)) {
                System.out.println("  테스트를 위해 "+title+" 페이지 삭제");
                note.removePage(m.getId());
            }
        }
        
        System.out.println("* 페이지 목록 가져오기 성공");
        System.out.println();
        
        System.out.println("* 페이지 생성 중..");
        
        Page page = note.addPage(title, content);
        
        // Stops the run here, because every later step calls page.getId().
        if (page == null) {
            throw new RuntimeException("페이지를 생성하지 못했습니다. (created page is null)");
        }
        printPage(page);
        System.out.println("* 페이지 생성 성공");
        System.out.println();
        
        System.out.println("* 페이지 수정 중..");
        
        // The returned page replaces the created one; the later search and attachment steps use
        // its id.
        page = note.updatePage(page.getId(), "XXX 내용을 변경함 XXX");
        printPage(page);
        
        System.out.println("* 페이지 변경됨");
        System.out.println();
        
        System.out.println("* 페이지 검색 중..");
        
        // Searches by title here (false) and by the updated content below (true), matching the
        // printed messages; a search only passes if its results contain the test page's id.
        metas = note.searchPages(title, false);
        boolean isPass = false;

        for (PageMeta m : metas) {
            if (m.getId() == page.getId()) {
                isPass = true;
            }
        }
        if (!isPass) {
            System.out.println("ERROR 페이지 제목으로 검색 실패");
        } else {
            System.out.println("* 페이지 제목으로 검색 성공");
        }
        
        metas = note.searchPages("XXX 내용을 변경함 XXX", true);
        isPass = false;
        
        for (PageMeta m : metas) {
            if (m.getId() == page.getId()) {
                isPass = true;
            }
        }
        
        if (!isPass) {
            System.out.println("ERROR 페이지 내용으로 검색 실패");
        } else {
            System.out.println("* 페이지 내용으로 검색 성공");
        }
        System.out.println();

        System.out.println("* 첨부파일 3개를 만듭니다...");
        File f1 = new File("test-upload1.dat");
        File f2 = new File("test-upload2.dat");
        File f3 = new File("test-upload3.dat");
        // 200 * 1024 = 204800 bytes; the one buffer is refilled by nextBytes before each write, so
        // the three files differ.
        byte[] buf = new byte[200 * 1024];
        Random rng = new Random();
        FileOutputStream fos = null;
        
        fos = new FileOutputStream(f1);
        rng.nextBytes(buf);
        fos.write(buf);
        fos.flush();
        fos.close();
        
        fos = new FileOutputStream(f2);
        rng.nextBytes(buf);
        fos.write(buf);
        fos.flush();
        fos.close();
        
        fos = new FileOutputStream(f3);
        rng.nextBytes(buf);
        fos.write(buf);
        fos.flush();
        fos.close();
        
        System.out.println("* 첨부파일 3개 생성 성공");
        System.out.println();
        
        System.out.println("* 첨부파일 업로드 시작..");
        System.out.println("   파일 1번 업로드..");
        note.addAttachment(new Attachment(page.getId()), f1);
        System.out.println("   파일 2번 업로드..");
        note.addAttachment(new Attachment(page.getId()), f2);
        System.out.println("   파일 3번 업로드..");
        note.addAttachment(new Attachment(page.getId()), f3);
        System.out.println("* 첨부파일 업로드 성공");
        System.out.println();
        // The local upload copies are removed only after all three uploads succeed; an exception
        // earlier leaves them on disk.
        f1.delete();
        f2.delete();
        f3.delete();
        
        System.out.println("* 첨부파일 목록 가져오기..");
        for (Attachment a : note.getAttachments(page.getId())) {
           System.out.println("   파일 "+a.getTitle()+", id="+a.getId());
        }
        System.out.println("* 첨부파일 목록 가져오기 성공");
        System.out.println();
        
        f1 = new File("test-download1.dat");
        f2 = new File("test-download2.dat");
        f3 = new File("test-download3.dat");
        
        System.out.println("* 첨부파일 다운로드..");
        // Reads entries 0 to 2 by index, so the page must hold at least three attachments, or get
        // throws IndexOutOfBoundsException.
        List<Attachment> files = note.getAttachments(page.getId());
        
        System.out.println("   파일 "+files.get(0).getTitle()+", id="+files.get(0).getId()+" 다운로드");
        note.downloadAttachment(files.get(0), f1);
        System.out.println("   파일 "+files.get(1).getTitle()+", id="+files.get(1).getId()+" 다운로드");
        note.downloadAttachment(files.get(1), f2);
        System.out.println("   파일 "+files.get(2).getTitle()+", id="+files.get(2).getId()+" 다운로드");
        note.downloadAttachment(files.get(2), f3);
        
        System.out.println("* 첨부파일 다운로드 성공");
        System.out.println();
        
        f1.delete();
        f2.delete();
        f3.delete();
        
        System.out.println("* 첨부파일 모두 삭제..");
        
        // Asks the server for a fresh list, so attachments it reports beyond the three uploaded
        // are deleted as well.
        for (Attachment a : note.getAttachments(page.getId())) {
            System.out.println("   파일 "+a.getTitle()+", id="+a.getId()+" 삭제함.");
            note.removeAttachment(a);
        }
        System.out.println("* 첨부파일 모두 삭제 성공");
        System.out.println();

        System.out.println("* 페이지 삭제 중..");
        note.removePage(page.getId());
        System.out.println("* 페이지 삭제 성공");
    }
    
    /**
     * 노트 이름, OpenID, 사용자 키를 받아 테스트를 실행한다.
     */
    public static void main(String[] args) throws Exception {
        // Expects note name, OpenID and user key in that order; with fewer than three arguments
        // args throws ArrayIndexOutOfBoundsException.
        new TestActions(new SpringNote(args[0], args[1], args[2])).doTest();
    }
    
    /**
     * Prints the page's id, name, creation date, last contributor and modification date after each
     * create and update.
     */
    protected void printPage(Page page) {
        System.out.println("  페이지 ID  : " + page.getId());
        System.out.println("  페이지 이름: " + page.getName());
        System.out.println("  생성된 날짜: " + page.getCreationDate());
        System.out.println("  최종 수정자: " + page.getLastContributor());
        System.out.println("  수정된 날짜: " + page.getLastModifiedDate());
    }
}
