/*
 * Holds the parsed config of one ad type as separate properties: a global config, three lists of
 * block and app infos, server info and ad data. Each setter replaces one reference wholesale and
 * each getter hands it back unchanged, so nothing ties the parts to one another. Readers see
 * whatever mix of parts has been set so far.
 */
package com.valretix.core.config;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;

/**
 * The config of one ad type, as AdxConfigManager last set it, held for its readers.
 */
public class ConfigProcessor {

    /**
     * All fields start null, and each getter returns null until its setter has run, so a reader
     * must handle a part that was never set or was rejected.
     */
    private GlobalConfig mGlobalConfig;
    private List<AppBlockInfo> mAppBlockInfos;
    private List<ThirdPartyAppInfo> mThirdPartyAppInfos;
    private List<ThirdPartyBlockInfo> mThirdPartyBlockInfos;
    private ServerInfo mServerInfo;
    private AdData mAdData;

    public GlobalConfig getGlobalConfig() {
        return mGlobalConfig;
    }

    public void setGlobalConfig(GlobalConfig globalConfig) {
        mGlobalConfig = globalConfig;
    }

    public List<AppBlockInfo> getAppBlockInfos() {
        return mAppBlockInfos;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through
     * getAppBlockInfos; the other list setters work the same way.
     */
    public void setAppBlockInfos(List<AppBlockInfo> appBlockInfos) {
        mAppBlockInfos = appBlockInfos;
    }

    public List<ThirdPartyAppInfo> getThirdPartyAppInfos() {
        return mThirdPartyAppInfos;
    }

    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> thirdPartyAppInfos) {
        mThirdPartyAppInfos = thirdPartyAppInfos;
    }

    public List<ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return mThirdPartyBlockInfos;
    }

    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> thirdPartyBlockInfos) {
        mThirdPartyBlockInfos = thirdPartyBlockInfos;
    }

    public ServerInfo getServerInfo() {
        return mServerInfo;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        mServerInfo = serverInfo;
    }

    public AdData getAdData() {
        return mAdData;
    }

    public void setAdData(AdData adData) {
        mAdData = adData;
    }
}
