package rath.toys.springnote.event;

import java.util.EventListener;

/**
 * 파일의 특정 조작 중 변화되는 사항을 알려주는 리스너.
 * 
 */
public interface ProgressListener extends EventListener {
    /**
     * 전송하거나 받는 중, 진행상황을 알려줄 때 이 메서드가 호출된다.
     * 
     * @param event 진행상황 정보.
     */
    public void transferProgress(ProgressEvent event);
}
