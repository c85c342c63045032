package com.belretra.viettelottcommons.serviceMethod.acms.menu;

import com.belretra.viettelottcommons.resource.Menu;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The navigation menu tree, as one flat list linked by parentOrgId.
 */
public interface MenuMethod {

    @GET("api1/contents/menus")
    Call<ArrayList<Menu>> getMenus(@Query("access_token") String accessToken);
}
