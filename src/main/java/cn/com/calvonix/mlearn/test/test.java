package cn.com.calvonix.mlearn.test;

/**
 * Each status is a distinct power of two, so statuses can be OR-ed together and tested as bit
 * flags. For example, PAUSED | ERROR is 36. main only prints the values.
 */
public class test {
    /**
     * Pending download
     */
    public static final int STATUS_PENDDING = 1;
    /**
     * Download run
     */
    public static final int STATUS_RUNNING = 2;
    /**
     * If download pause, it will reach the state
     */
    public static final int STATUS_PAUSED = 4;
    /**
     * download is cancel
     */
    public static final int STATUS_CANCELED = 8;
    /**
     * download is finish
     */
    public static final int STATUS_FINISHED = 16;
    /**
     * When downloading an error occurred it will reach this state
     */
    public static final int STATUS_ERROR = 32;
	
	public static void main(String[] args){
		
		System.out.println("STATUS_PENDDING:" + STATUS_PENDDING);
		System.out.println("STATUS_RUNNING:" + STATUS_RUNNING);
		System.out.println("STATUS_PAUSED:" + STATUS_PAUSED);
		System.out.println("STATUS_CANCELED:" + STATUS_CANCELED);
		System.out.println("STATUS_FINISHED:" + STATUS_FINISHED);
		System.out.println("STATUS_ERROR:" + STATUS_ERROR);
	}
	
	

}
