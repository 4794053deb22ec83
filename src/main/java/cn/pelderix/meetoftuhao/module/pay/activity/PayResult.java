package cn.pelderix.meetoftuhao.module.pay.activity;

import android.text.TextUtils;

/**
 * 支付宝返回的结果串：resultStatus={..};memo={..};result={..}
 */
public class PayResult {

	private final String rawResult;
	private String resultStatus;
	private String memo;
	private String result;

	public PayResult(String rawResult) {
		this.rawResult = rawResult;
	}

	/** 解析结果串，缺少的项为空串 */
	public void parseResult() {
		resultStatus = valueOf("resultStatus", false);
		memo = valueOf("memo", false);
		// result 是最后一项，其内容可能带有花括号，取到最后一个 }
		result = valueOf("result", true);
	}

	private String valueOf(String key, boolean last) {
		if (TextUtils.isEmpty(rawResult)) {
			return "";
		}
		String prefix = key + "={";
		int start = rawResult.startsWith(prefix) ? 0 : rawResult.indexOf(";" + prefix);
		if (start < 0) {
			return "";
		}
		start = rawResult.indexOf(prefix, start) + prefix.length();
		int end = last ? rawResult.lastIndexOf('}') : rawResult.indexOf("}", start);
		return end < start ? "" : rawResult.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}

}
