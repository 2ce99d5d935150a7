/*
 * Formats a string holding a count of seconds as zero-padded minutes:seconds.
 */
package cn.com.calvonix.mlearn.utils;

public class TimeFormatHelper {
	
	/*
	 * 将秒数格式化为"分:秒"显示格式
	 * 形式从"54"到"00:54"
	 */
	public static String formatStrTime(String s){
		
		try{
			if(Util.isEmpty(s)){
				s = "00:00";
			}else{
		        // A non-numeric string throws NumberFormatException, which is caught below, and is
		        // returned unchanged. For example, "125" gives "02:05", and minutes are not
		        // capped, so "3600" gives "60:00".
		        int i = Integer.parseInt(s);
		        String min = i / 60+"";
		        String second = i % 60+"";
		        second = second.length()==1?"0"+second:second;
		        min = min.length()==1?"0"+min:min;
		        s = min + ":" + second;
			}
		}catch(NumberFormatException e){}
		
	return s;
	}
}
