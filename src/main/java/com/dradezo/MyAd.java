/*
 * Holds one promotional ad, filled field by field through setters or all at once from a
 * pipe-separated record by setInfo.
 */
package com.dradezo;

public class MyAd {

	private int iId;
	private int iType;
	private int iPercent;
	private String strLang;
	private String strImgUrl;
	private String strDes, strTitle, strText;
	private String strPackage;
	private String strReq;

	public int getId() {
		return iId;
	}

	public void setId(int id) {
		this.iId = id;
	}

	public int getType() {
		return iType;
	}

	public void setType(int iType) {
		this.iType = iType;
	}

	public int getPercent() {
		return iPercent;
	}

	public void setPercent(int iPercent) {
		this.iPercent = iPercent;
	}

	public String getLang() {
		return strLang;
	}

	public void setLang(String strLang) {
		this.strLang = strLang;
	}

	public String getImgUrl() {
		return strImgUrl;
	}

	public void setImgUrl(String strImgUrl) {
		this.strImgUrl = strImgUrl;
	}

	public String getDes() {
		return strDes;
	}

	public void setDes(String strDes) {
		this.strDes = strDes;
	}

	public String getTitle() {
		return strTitle;
	}

	public void setTitle(String strTitle) {
		this.strTitle = strTitle;
	}

	public String getText() {
		return strText;
	}

	public void setText(String strText) {
		this.strText = strText;
	}

	public String getPackage() {
		return strPackage;
	}

	public void setPackage(String strPackage) {
		this.strPackage = strPackage;
	}

	public String getReqPkg() {
		return strReq;
	}

	public void setReqPkg(String strReq) {
		this.strReq = strReq;
	}

	/**
	 * Expects exactly nine fields in the order type, language, image, text, title, description,
	 * package, required package and percent. A null record or a different count returns false with
	 * no fields changed. split drops trailing empty fields, so a record ending in empty parts
	 * fails the count. A non-numeric type or percent makes parseInt throw, and when the percent
	 * fails the other fields are already overwritten. iId is never set here.
	 */
	public boolean setInfo(String info) {
		if (info == null)
			return false;
		String[] tok = info.split("\\|");
		if (tok.length != 9)
			return false;
		this.iType = Integer.parseInt(tok[0]);
		this.strLang = tok[1];
		this.strImgUrl = tok[2];
		this.strText = tok[3];
		this.strTitle = tok[4];
		this.strDes = tok[5];
		this.strPackage = tok[6];
		this.strReq = tok[7];
		this.iPercent = Integer.parseInt(tok[8]);
		return true;
	}
}
