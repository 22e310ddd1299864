package rath.toys.springnote;

/**
 * 임의의 예외 상황에서 발생하는 런타임 예외.
 * 
 */
public class NoteException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public NoteException(String msg) {
        super(msg);
    }
}
