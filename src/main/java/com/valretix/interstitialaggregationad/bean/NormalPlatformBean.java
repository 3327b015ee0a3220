/*
 * Pairs one of our block ids with the normal platform configs still to be prepared, using plain
 * getters and setters; both fields start null.
 */
package com.valretix.interstitialaggregationad.bean;

import com.talvetro.ad.business.parser.ThirdPartyBlockInfo;

import java.util.List;

/**
 * 广告位下未准备完成的普通平台配置
 */
public class NormalPlatformBean {
    private String mOurBlockId;
    /**
     * setList keeps the caller's own list, so later changes to that list show here.
     */
    private List<ThirdPartyBlockInfo.BlockConfig> mList;

    public String getOurBlockId() {
        return mOurBlockId;
    }

    public void setOurBlockId(String pOurBlockId) {
        mOurBlockId = pOurBlockId;
    }

    public List<ThirdPartyBlockInfo.BlockConfig> getList() {
        return mList;
    }

    public void setList(List<ThirdPartyBlockInfo.BlockConfig> pList) {
        mList = pList;
    }
}
