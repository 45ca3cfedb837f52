/*
 * Site list callbacks; SiteListImageSectionAdapter calls onSiteDetailCallback with camera id, name
 * and its fixed position.
 */
package com.renvovo.interfaces;

import com.renvovo.model.SiteListDataModel;

public interface IOnSiteListItemClickListener {

    void onItemClick(SiteListDataModel siteItem);

    void onTourPrevBtnClick();

    void onSiteDetailCallback(String cameraId, String cameraName, int position);

    void onSearchList();

    void onSearchEmptyList();
}
