/*
 * The viewer's contract: BaseView's loading states plus addItems with each page's models.
 */
package com.seldelix.appmodes.viewer;

import java.util.List;

import base.BaseView;
import models.Model;

/**
 * Receives each page of models that ViewerPresenter loads.
 */
public interface ViewerView extends BaseView {
    void addItems(List<Model> items);
}
