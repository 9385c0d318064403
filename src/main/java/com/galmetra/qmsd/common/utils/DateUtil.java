/*
 * Formats a Calendar into date and time text and parses such text back. getTimeStr maps an
 * element-type constant to a list of Calendar fields. getTime appends those fields in
 * year-to-second order with a separator from getConnector after each, then trims the final
 * separator. The getNowTimeStr and long-based overloads feed it the current time or a millisecond
 * timestamp, and getShortTime picks the element type through isToday and isThisYear.
 * getDisplayTimeBeforeNow turns a past timestamp into relative Chinese text; calendars and parsers
 * use the default time zone and locale.
 */
package com.galmetra.qmsd.common.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 
 * 时间显示工具
 */
public final class DateUtil{
	/**只显示年份和月份**/
	public static final int ELEMENT_TYPE_YM_NULL = 1;
	/**显示年份、月份和日期**/
	public static final int ELEMENT_TYPE_YMD_NULL = 2;
	/**显示年份、月份、日期和时**/
	public static final int ELEMENT_TYPE_YMD_H = 3;
	/**显示年份、月份、日期和时分**/
	public static final int ELEMENT_TYPE_YMD_HM = 4;
	/**显示年份、月份、日期和时分秒**/
	public static final int ELEMENT_TYPE_YMD_HMS = 5;
	/**只显示月份和日**/
	public static final int ELEMENT_TYPE_MD_NULL = 6;
	/**显示月份、日期和时**/
	public static final int ELEMENT_TYPE_MD_H = 7;
	/**显示月份、日期和时分**/
	public static final int ELEMENT_TYPE_MD_HM = 8;
	/**显示月份、日期和时分秒**/
	public static final int ELEMENT_TYPE_MD_HMS = 9;
	/**显示时分**/
	public static final int ELEMENT_TYPE_NULL_HM = 10;
	/**显示时分秒**/
	public static final int ELEMENT_TYPE_NULL_HMS = 11;
	
	/**无分隔符(2014年10月12日 要显示成20141012)**/
	public static final int CONNECTOR_NONE = 0;
	/**用-、:、空格分隔（2014-10-12 12:00:00）**/
	public static final int CONNECTOR_STANDARD = 1;
	/**用汉字分隔（2014年10月12日 12时）**/
	public static final int CONNECTOR_CHINESSE = 2;
	
	
	/**
	 * A null calendar means the current time. Fields are always appended year, month, date, hour,
	 * minute, second, whatever order timeElement lists them in, and each is followed by its
	 * connector.
	 */
	private static String getTime(Calendar calendar, int connector, boolean formatByTwoNum, Integer... timeElement){
		if(calendar == null){
			calendar = new GregorianCalendar();
		}
		StringBuilder sb = new StringBuilder();
		if(contains(timeElement, Calendar.YEAR)){
			// With formatByTwoNum the year is padded to four digits and the other fields to two,
			// e.g. March becomes 03; without it they print as plain numbers, 3.
			sb.append(formatByTwoNum?String.format(Locale.getDefault(), "%04d", calendar.get(Calendar.YEAR)):calendar.get(Calendar.YEAR)).append(getConnector(connector, Calendar.YEAR));
		}
		if(contains(timeElement, Calendar.MONTH)){
			// Calendar.MONTH counts from 0, hence the +1: October is 9 and prints as 10.
			sb.append(formatByTwoNum?String.format(Locale.getDefault(), "%02d", (calendar.get(Calendar.MONTH)+1)):(calendar.get(Calendar.MONTH)+1)).append(getConnector(connector, Calendar.MONTH));
		}
		if(contains(timeElement, Calendar.DATE)){
			sb.append(formatByTwoNum?String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.DATE)):calendar.get(Calendar.DATE)).append(getConnector(connector, Calendar.DATE));
		}
		if(contains(timeElement, Calendar.HOUR_OF_DAY)){
			sb.append(formatByTwoNum?String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.HOUR_OF_DAY)):calendar.get(Calendar.HOUR_OF_DAY)).append(getConnector(connector, Calendar.HOUR_OF_DAY));
		}
		if(contains(timeElement, Calendar.MINUTE)){
			sb.append(formatByTwoNum?String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.MINUTE)):calendar.get(Calendar.MINUTE)).append(getConnector(connector, Calendar.MINUTE));
		}
		if(contains(timeElement, Calendar.SECOND)){
			sb.append(formatByTwoNum?String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.SECOND)):calendar.get(Calendar.SECOND)).append(getConnector(connector, Calendar.SECOND));
		}
		// trim drops the space a standard date leaves behind, and the check below removes one
		// trailing '-' or ':'. For 2014-10-12 12:05 with CONNECTOR_STANDARD and year to minute,
		// "2014-10-12 12:05:" becomes "2014-10-12 12:05"; year and month only gives "2014-10-" and
		// then "2014-10". Chinese connectors are kept, so 2014年10月12日 keeps its final 日.
		String time = sb.toString().trim();
		if(time.endsWith(":")||time.endsWith("-")){
			time = time.substring(0, time.length()-1);
		}
		return time;
	}
	
	/**
	 * Any connector other than CONNECTOR_CHINESSE or CONNECTOR_STANDARD, including CONNECTOR_NONE,
	 * yields an empty string, and so does a field not handled below; with CONNECTOR_NONE the date
	 * runs together as 20141012.
	 */
	private static String getConnector(int connector, int element){
		String str = "";
		switch(element){
		case Calendar.YEAR:
			if(connector==CONNECTOR_CHINESSE){
				str = "年";
			}else if(connector==CONNECTOR_STANDARD){
				str = "-";
			}
			break;
		case Calendar.MONTH:
			if(connector==CONNECTOR_CHINESSE){
				str = "月";
			}else if(connector==CONNECTOR_STANDARD){
				str = "-";
			}
			break;
		case Calendar.DATE:
			if(connector==CONNECTOR_CHINESSE){
				str = "日";
			}else if(connector==CONNECTOR_STANDARD){
				str = " ";
			}
			break;
		case Calendar.HOUR_OF_DAY:
			if(connector==CONNECTOR_CHINESSE){
				str = "时";
			}else if(connector==CONNECTOR_STANDARD){
				str = ":";
			}
			break;
		case Calendar.MINUTE:
			if(connector==CONNECTOR_CHINESSE){
				str = "分";
			}else if(connector==CONNECTOR_STANDARD){
				str = ":";
			}
			break;
		case Calendar.SECOND:
			if(connector==CONNECTOR_CHINESSE){
				str = "秒";
			}else if(connector==CONNECTOR_STANDARD){
				str = "";
			}
			break;
		}
		return str;
	}
	
	/**
	 * Linear search that unboxes each element; the arrays passed here hold at most six fields.
	 */
	private static boolean contains(Integer array[], int num){
		boolean contain = false;
		for(int a : array){
			if(a==num){
				contain = true;
				break;
			}
		}
		return contain;
	}
	
	/**
	 * A timeType outside the eleven ELEMENT_TYPE constants matches no case and returns an empty
	 * string.
	 */
	public static String getTimeStr(Calendar calendar, int timeType, int connector, boolean formatByTwoNum){
		String str = "";
		switch(timeType){
		case ELEMENT_TYPE_YMD_NULL:
			str = getTime(calendar, connector, formatByTwoNum, Calendar.YEAR, Calendar.MONTH, Calendar.DATE);
			break;
		case ELEMENT_TYPE_MD_NULL:
			str = getTime(calendar, connector, formatByTwoNum, Calendar.MONTH, Calendar.DATE);
			break;
		case ELEMENT_TYPE_NULL_HM:
			str = getTime(calendar, connector, formatByTwoNum, Calendar.HOUR_OF_DAY, Calendar.MINUTE);
			break;
		case ELEMENT_TYPE_NULL_HMS:
			str = getTime(calendar, connector, formatByTwoNum, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND);
			break;
		case ELEMENT_TYPE_YMD_HMS:
			str = getTime(calendar, connector, formatByTwoNum, Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND);
			break;
		case ELEMENT_TYPE_YMD_HM:
			str = getTime(calendar, connector, formatByTwoNum, Calendar.YEAR, Calendar.MONTH, Calendar.DATE,Calendar.HOUR_OF_DAY, Calendar.MINUTE);
			break;
		case ELEMENT_TYPE_YMD_H:
			str = getTime(calendar, connector, formatByTwoNum, Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY);
			break;
		case ELEMENT_TYPE_YM_NULL:
			str = getTime(calendar, connector, formatByTwoNum, Calendar.YEAR, Calendar.MONTH);
			break;
		case ELEMENT_TYPE_MD_HMS:
			str = getTime(calendar, connector, formatByTwoNum, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND);
			break;
		case ELEMENT_TYPE_MD_HM:
			str = getTime(calendar, connector, formatByTwoNum, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE);
			break;
		case ELEMENT_TYPE_MD_H:
			str = getTime(calendar, connector, formatByTwoNum, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY);
			break;
		}
		return str;
	}
	
	/**
	 * Uses standard separators with zero padding, e.g. ELEMENT_TYPE_MD_NULL gives 10-12.
	 */
	public static String getTimeStr(Calendar calendar, int timeType){
		return getTimeStr(calendar, timeType, CONNECTOR_STANDARD, true);
	}
	
	/**
	 * The argument order differs from getTimeStr: formatByTwoNum, connector, then timeType. The
	 * null calendar makes getTime use the current time.
	 */
	public static String getNowTimeStr(boolean formatByTwoNum, int connector, int timeType){
		return getTimeStr(null, timeType, connector, formatByTwoNum);
	}
	
	public static String getNowTimeStr(){
		return getTimeStr(null, ELEMENT_TYPE_YMD_HMS, CONNECTOR_STANDARD, true);
	}
	
	/**判断是否是今天**/
	public static boolean isToday(GregorianCalendar calendar){
		// Midnight at the start of the current day in the default time zone.
		GregorianCalendar today = new GregorianCalendar();
		today.set(Calendar.HOUR_OF_DAY, 0);//时
		today.set(Calendar.MINUTE, 0);//分
		today.set(Calendar.SECOND,0);//秒
		today.set(Calendar.MILLISECOND, 0);//毫秒
		int compareResult = today.compareTo(calendar);
		long difference = calendar.getTimeInMillis() - today.getTimeInMillis(); 
		// True when calendar is at or after that midnight and less than 86,400,000 ms later, so
		// later times today also count. Midnight plus 23:59:59 gives 86,399,000 and true, the next
		// midnight gives exactly 86,400,000 and false, and yesterday at 23:59 fails compareResult.
		return compareResult<=0 && difference<1000*60*60*24;
	}
	
	public static String getWeekday(GregorianCalendar calendar){
		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), and each value maps to its Chinese
		// weekday name.
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
		String dayOfWeek = "";
		switch(weekDay) {
	     case Calendar.SUNDAY:
	         dayOfWeek = "星期日";
	         break;
	     case Calendar.MONDAY:
	         dayOfWeek = "星期一";
	         break;
	     case Calendar.TUESDAY:
	         dayOfWeek = "星期二";
	         break;
	     case Calendar.WEDNESDAY:
	         dayOfWeek = "星期三";
	         break;
	     case Calendar.THURSDAY:
	         dayOfWeek = "星期四";
	         break;
	     case Calendar.FRIDAY:
	         dayOfWeek = "星期五";
	         break;
	     case Calendar.SATURDAY:
	         dayOfWeek = "星期六";
	         break;
		}
		return dayOfWeek;
	}
	
	public static boolean isThisYear(GregorianCalendar calendar){
		GregorianCalendar today = new GregorianCalendar();
		int currentYear = today.get(Calendar.YEAR);
		// Only the year field is compared, so any date in the current calendar year counts, past
		// or future.
		return currentYear==calendar.get(Calendar.YEAR);
	}
	
	public static String getShortTime(GregorianCalendar calendar){
		String shortTime="";
		// Today shows time only, as 12:05. Other dates of this year show month and day, as 10-12,
		// and dates in other years show the full date, as 2013-10-12.
		if(DateUtil.isToday(calendar)){
			shortTime=DateUtil.getTimeStr(calendar, DateUtil.ELEMENT_TYPE_NULL_HM);
		}else{
			if (DateUtil.isThisYear(calendar)){
				shortTime=DateUtil.getTimeStr(calendar, DateUtil.ELEMENT_TYPE_MD_NULL);
			}else{
				shortTime=DateUtil.getTimeStr(calendar, DateUtil.ELEMENT_TYPE_YMD_NULL);
			}
		}
		return shortTime;
	}
	
	public static String getShortTime(long time){
		GregorianCalendar cal = new GregorianCalendar();
		// time is milliseconds since the epoch, read in the default time zone.
		cal.setTimeInMillis(time);
		return getShortTime(cal);
	}
	
	public static String getTimeStr(long time){
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(time);
		return getTimeStr(cal, ELEMENT_TYPE_YMD_HMS);
	}
	
	/***
	 * 获取距离现在的时间 -- 距离现在多少年、月、天、小时或者分钟
	 * @param strTime 格式为"yyyy-MM-dd HH:mm:ss"的时间
	 * @return 时间晚于现在或格式不符则返回空字符串
	 */
	public static  String getDisplayTimeBeforeNow(String strTime){
		
		if(TextUtils.isEmpty(strTime)){
			return "";
		}
		/** 1、解析传入的时间并得到系统的当前时间 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date tempDate = null;
		try {
			tempDate = sdf.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
        // Both times are cut to whole seconds before subtracting, so sub-second parts don't count;
        // dis is the age in seconds.
        Date d = new Date();
        
        /** 2、得到时间差距的秒数(减去毫秒的影响-/1000)，单位：秒 */
        int dis = (int) (d.getTime()/1000) - (int) (tempDate.getTime()/1000);
        
        // Times in the future give an empty string, as documented above.
        if(dis<0)
        	return "";
        
        /** 3、计算出来有多少天 */
        int day = dis/(3600*24);
        
        // Thresholds are strict and use integer division, with 365-day years and 30-day months:
        // 400 days gives 1年前, 31 days gives 1个月前 and exactly 30 days gives 30天前.
        if(day>365)
        	return day/365 + "年前";
        if(day >30)
         return day/30+"个月前";
	     else
	    	 if(day>0)
	    		 return day+"天前";
	    	 else{
	    		 // Under a day, exactly 3600 seconds is not over 3600 and gives 60分钟前, 7300 gives
	    		 // 2小时前, and 60 seconds or less gives 刚刚.
	    		 if(dis>3600)
	    			 return dis/3600+"小时前";
					 else
						 if(dis>60)
							 return dis/60+"分钟前";
	    			     else
	    			    	 return "刚刚";
	    	}
		
	}

	
	/**将String类型时间转换成秒数，如果转换失败就是-1**/
	public static int getSecsByStringTime(String time){
		int secs = -1;
		// Expects exactly one space between date and time, three '-' parts and three ':' parts, as
		// in 2014-10-12 12:00:00; any other shape returns -1.
		String s[]=  time.split(" ");
		if(s!=null && s.length==2){
			String firs[] = s[0].split("-");
			String son[] = s[1].split(":");
			if(firs!=null && firs.length==3 && son!=null && son.length==3){
				// Month minus 1 gives the zero-based Calendar month. The result is seconds since
				// the epoch in the default time zone, narrowed to int.
				GregorianCalendar dateTime = new GregorianCalendar(Integer.parseInt(firs[0]),Integer.parseInt(firs[1])-1,Integer.parseInt(firs[2]),Integer.parseInt(son[0]),Integer.parseInt(son[1]),Integer.parseInt(son[2]));
				secs = (int)(dateTime.getTimeInMillis()/1000);
			}
		}
		return secs;
	}
	

	/**
	 * 字符串转日期
	 * 
	 * @param dateStr
	 * @param formateStr
	 *            字符串日期格式 <b>实例</b>：String tempDateString=
	 *            "2014-07-22 14:05:53" <br/>
	 *            <b>调用：</b>String formateStr = "yyyy-MM-dd HH:mm:ss" <br/>
	 *            <b>详：</b>参见 {@link SimpleDateFormat}中关于时间格式的介绍
	 * @return 返回Calendar 如果format失败 则返回为null
	 */
	public static GregorianCalendar string2Calendar(String dateStr,
			String formateStr) {

		// formateStr follows SimpleDateFormat patterns. The text is read in the default time zone
		// and locale, and a ParseException returns null instead of propagating.
		SimpleDateFormat format = new SimpleDateFormat(formateStr);
		Date date = null;
		try {
			 date = format.parse(dateStr);

		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		
		return cal ;
	}

}
