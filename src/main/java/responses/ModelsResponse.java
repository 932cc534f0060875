/*
 * models stays null when the reply has no models field.
 */
package responses;

import java.util.List;

import models.Model;

/**
 * One page of models.
 */
public class ModelsResponse extends BaseResponse {
    private List<Model> models;

    public List<Model> getModels() {
        return models;
    }
}
