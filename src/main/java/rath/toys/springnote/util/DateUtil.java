package rath.toys.springnote.util;

/**
 * 웹으로 전송받은 날짜 형식을 변환한다.
 * 
 */
public class DateUtil {
    /**
     * 웹으로 전송받은 날짜 형식에서 20번째 문자 뒤에 있는 마지막 <code>:</code>를 제거한다.
     * 
     * @param date 전송받은 날짜형식.
     * 
     * @return <code>:</code>이 제거된 날짜 형식.
     */
    public static String convertToJavaDate(String date) {
        if (date == null) return null;
        
        if (date.length() > 20) {
            int colonIndex = date.lastIndexOf(':');
            
            // Only a colon past index 20 goes, e.g. yyyy-MM-ddTHH:mm:ss+09:00 becomes ...+0900;
            // time colons stay.
            if (colonIndex > 20) {
                return date.substring(0, colonIndex).concat(date.substring(colonIndex + 1));
            }
        }
        
        return date;
    }
}
