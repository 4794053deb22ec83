/*
 * Lists, for each app flavor, the distribution channel codes that get ad conversion reports.
 * MyBackService checks the current channel against these arrays to choose which advertiser
 * credentials to send. A channel that is in none of the lists gets no report.
 */
package frame.analytics.config;

//配置
public class ConversionIds {

	//company 版本的渠道，第二个列表为空
	public static final String[] companyPrimaryChannels = { "13010", "30050", "30051", "30052" ,"1010301"};
	public static final String[] companyEmptyChannels = {};

	//skinPeeler 版本的渠道
	public static final String[] skinPeelerSecondaryChannels = { "12017", "30007","1020300","1020302"};
	/**
	 * Primary and secondary lists in a flavor map to different advertiser id and sign key pairs;
	 * the primary list is checked first, so a channel in both would use the primary pair.
	 */
	public static final String[] skinPeelerPrimaryChannels = { "30028", "30029", "30030", "30031", "30032", "30033", "30034", "30035", "30036", "30037", "30038", "30039" };

	//bjmeet_pretty 版本的渠道
	public static final String[] prettySecondaryChannels = { "12022", "30003","30005","1030301"};
	public static final String[] prettyPrimaryChannels = { "30006", "30010", "30011", "30012", "30013", "30014", "30015", "30016",	"30017", "30018", "30019" };
	
	//yuanju_night 版本的渠道
	public static final String[] yuanjuNightChannels = { "1040301", "1040302" };

	//meimei_yulove 版本的渠道
	public static final String[] meimeiYuloveChannels = {"1050300","1050301" };
	
	//lingai_gaybar 版本的渠道
	public static final String[] lingaiGaybarChannels =	{"1060301","1060302"};
}
