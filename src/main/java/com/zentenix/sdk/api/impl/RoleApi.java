package com.zentenix.sdk.api.impl;

import com.zentenix.sdk.api.ApiRequest;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.data.UGRoleData;

public class RoleApi {

    public static void sendSDKNetworkDelay(String uid, String roleId, String networkType, String tracerouteLog, String deviceType, String omniGameId) {
        new ApiRequest.Builder("/role/networkDelay")
                .addParam("uid", uid)
                .addParam("roleID", roleId)
                .addParam("networkType", networkType)
                .addParam("tracerouteLog", tracerouteLog)
                .addParam("deviceType", deviceType)
                .addParam("omniGameID", omniGameId)
                .build().execute(null);
    }

    public static void sendRoleOnline(UGRoleData roleData, IApiListener listener) {
        new ApiRequest.Builder("/role/online")
                .addParam("uid", roleData.getUid())
                .addParam("serverID", roleData.getServerID())
                .addParam("serverName", roleData.getServerName())
                .addParam("roleID", roleData.getRoleID())
                .addParam("roleName", roleData.getRoleName())
                .addParam("roleLevel", roleData.getRoleLevel())
                .addParam("vip", roleData.getVip())
                .build().execute(UserApi.dataCallback(listener));
    }
}
