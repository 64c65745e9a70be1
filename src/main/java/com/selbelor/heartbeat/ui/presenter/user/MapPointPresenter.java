/*
 * Presenter bound to a MapPointView, with no behaviour beyond what BasePresenter provides.
 */
package com.selbelor.heartbeat.ui.presenter.user;

import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.user.MapPointView;


public class MapPointPresenter extends BasePresenter<MapPointView> {
    public MapPointPresenter(MapPointView viewImplement) {
        super(viewImplement);
    }
}
