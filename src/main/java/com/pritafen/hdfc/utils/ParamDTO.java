package com.pritafen.hdfc.utils;

/**
 * Request fields of the UPI calls. ServiceUtility joins them, in the order each call needs, into
 * the pipe-separated line it encrypts and posts.
 */
public class ParamDTO {

    private String pspCode;
    private String trnRefNo;
    private String txnId;
    private String deviceID;
    private String mCredType;
    private String mCredSubType;
    private String mcredDataValue;
    private String mcredDataCode;
    private String mcredDateKI;
    private String nmCredType;
    private String nmCredSubType;
    private String nmcredDataValue;
    private String nmcredDataCode;
    private String nmcredDateKI;
    private String oCredType;
    private String oCredSubType;
    private String ocredDataValue;
    private String ocredDataCode;
    private String ocredDateKI;
    private String geocode;
    private String location;
    private String ip;
    private String type;
    private String os;
    private String app;
    private String capability;
    private String npciRefNo;
    private String custID;
    private String accID;
    private String oldtxnID;
    private String enccrptCardDetail;
    private String uniqueId;
    private String blMac;
    private String wifiMac;
    private String simSerial;
    private String orderNo;
    private String payeeVA;
    private String mechantName;
    private String mccCode;
    private String note;
    private String txnAmnt;
    private String currency;
    private String refUrl;
    private String txnMinAmt;
    private String add1;
    private String add2;
    private String add3;
    private String add4;
    private String add5;
    private String add6;
    private String add7;
    private String add8;
    private String add9;
    private String add10;

    public String getPspCode() {
        return pspCode;
    }

    public void setPspCode(String pspCode) {
        this.pspCode = pspCode;
    }

    public String getTrnRefNo() {
        return trnRefNo;
    }

    public void setTrnRefNo(String trnRefNo) {
        this.trnRefNo = trnRefNo;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getMCredType() {
        return mCredType;
    }

    public void setMCredType(String mCredType) {
        this.mCredType = mCredType;
    }

    public String getMCredSubType() {
        return mCredSubType;
    }

    public void setMCredSubType(String mCredSubType) {
        this.mCredSubType = mCredSubType;
    }

    public String getMcredDataValue() {
        return mcredDataValue;
    }

    public void setMcredDataValue(String mcredDataValue) {
        this.mcredDataValue = mcredDataValue;
    }

    public String getMcredDataCode() {
        return mcredDataCode;
    }

    public void setMcredDataCode(String mcredDataCode) {
        this.mcredDataCode = mcredDataCode;
    }

    public String getMcredDateKI() {
        return mcredDateKI;
    }

    public void setMcredDateKI(String mcredDateKI) {
        this.mcredDateKI = mcredDateKI;
    }

    public String getNMCredType() {
        return nmCredType;
    }

    public void setNMCredType(String nmCredType) {
        this.nmCredType = nmCredType;
    }

    public String getNMCredSubType() {
        return nmCredSubType;
    }

    public void setNMCredSubType(String nmCredSubType) {
        this.nmCredSubType = nmCredSubType;
    }

    public String getNMcredDataValue() {
        return nmcredDataValue;
    }

    public void setNMcredDataValue(String nmcredDataValue) {
        this.nmcredDataValue = nmcredDataValue;
    }

    public String getNMcredDataCode() {
        return nmcredDataCode;
    }

    public void setNMcredDataCode(String nmcredDataCode) {
        this.nmcredDataCode = nmcredDataCode;
    }

    public String getNMcredDateKI() {
        return nmcredDateKI;
    }

    public void setNMcredDateKI(String nmcredDateKI) {
        this.nmcredDateKI = nmcredDateKI;
    }

    public String getOCredType() {
        return oCredType;
    }

    public void setOCredType(String oCredType) {
        this.oCredType = oCredType;
    }

    public String getOCredSubType() {
        return oCredSubType;
    }

    public void setOCredSubType(String oCredSubType) {
        this.oCredSubType = oCredSubType;
    }

    public String getOcredDataValue() {
        return ocredDataValue;
    }

    public void setOcredDataValue(String ocredDataValue) {
        this.ocredDataValue = ocredDataValue;
    }

    public String getOcredDataCode() {
        return ocredDataCode;
    }

    public void setOcredDataCode(String ocredDataCode) {
        this.ocredDataCode = ocredDataCode;
    }

    public String getOcredDateKI() {
        return ocredDateKI;
    }

    public void setOcredDateKI(String ocredDateKI) {
        this.ocredDateKI = ocredDateKI;
    }

    public String getGeocode() {
        return geocode;
    }

    public void setGeocode(String geocode) {
        this.geocode = geocode;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getCapability() {
        return capability;
    }

    public void setCapability(String capability) {
        this.capability = capability;
    }

    public String getNpciRefNo() {
        return npciRefNo;
    }

    public void setNpciRefNo(String npciRefNo) {
        this.npciRefNo = npciRefNo;
    }

    public String getCustID() {
        return custID;
    }

    public void setCustID(String custID) {
        this.custID = custID;
    }

    public String getAccID() {
        return accID;
    }

    public void setAccID(String accID) {
        this.accID = accID;
    }

    public String getOldtxnID() {
        return oldtxnID;
    }

    public void setOldtxnID(String oldtxnID) {
        this.oldtxnID = oldtxnID;
    }

    public String getEnccrptCardDetail() {
        return enccrptCardDetail;
    }

    public void setEnccrptCardDetail(String enccrptCardDetail) {
        this.enccrptCardDetail = enccrptCardDetail;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getBlMac() {
        return blMac;
    }

    public void setBlMac(String blMac) {
        this.blMac = blMac;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getSimSerial() {
        return simSerial;
    }

    public void setSimSerial(String simSerial) {
        this.simSerial = simSerial;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPayeeVA() {
        return payeeVA;
    }

    public void setPayeeVA(String payeeVA) {
        this.payeeVA = payeeVA;
    }

    public String getMechantName() {
        return mechantName;
    }

    public void setMechantName(String mechantName) {
        this.mechantName = mechantName;
    }

    public String getMccCode() {
        return mccCode;
    }

    public void setMccCode(String mccCode) {
        this.mccCode = mccCode;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTxnAmnt() {
        return txnAmnt;
    }

    public void setTxnAmnt(String txnAmnt) {
        this.txnAmnt = txnAmnt;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getRefUrl() {
        return refUrl;
    }

    public void setRefUrl(String refUrl) {
        this.refUrl = refUrl;
    }

    public String getTxnMinAmt() {
        return txnMinAmt;
    }

    public void setTxnMinAmt(String txnMinAmt) {
        this.txnMinAmt = txnMinAmt;
    }

    public String getAdd1() {
        return add1;
    }

    public void setAdd1(String add1) {
        this.add1 = add1;
    }

    public String getAdd2() {
        return add2;
    }

    public void setAdd2(String add2) {
        this.add2 = add2;
    }

    public String getAdd3() {
        return add3;
    }

    public void setAdd3(String add3) {
        this.add3 = add3;
    }

    public String getAdd4() {
        return add4;
    }

    public void setAdd4(String add4) {
        this.add4 = add4;
    }

    public String getAdd5() {
        return add5;
    }

    public void setAdd5(String add5) {
        this.add5 = add5;
    }

    public String getAdd6() {
        return add6;
    }

    public void setAdd6(String add6) {
        this.add6 = add6;
    }

    public String getAdd7() {
        return add7;
    }

    public void setAdd7(String add7) {
        this.add7 = add7;
    }

    public String getAdd8() {
        return add8;
    }

    public void setAdd8(String add8) {
        this.add8 = add8;
    }

    public String getAdd9() {
        return add9;
    }

    public void setAdd9(String add9) {
        this.add9 = add9;
    }

    public String getAdd10() {
        return add10;
    }

    public void setAdd10(String add10) {
        this.add10 = add10;
    }
}
