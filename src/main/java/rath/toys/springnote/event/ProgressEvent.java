/*
 * Reports one transfer step: the source is the Attachment, transferred is the cumulative byte
 * count, and total is the expected size, which is -1 for a download of unknown length.
 */
package rath.toys.springnote.event;

import java.util.EventObject;

/**
 * 첨부파일을 주고받는 중의 진행상황. 소스는 전송 중인 첨부파일이다.
 * 
 */
public class ProgressEvent extends EventObject {
    private final long transferred;
    private final long total;

    public ProgressEvent(Object source, long transferred, long total) {
        super(source);
        this.transferred = transferred;
        this.total = total;
    }

    public long getTransferred() {
        return transferred;
    }

    public long getTotal() {
        return total;
    }
}
