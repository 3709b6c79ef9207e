package net.irisshaders.iris.api.v0;

/**
 * Stand-in (stubs/) for the Iris API: whether a shader pack is in use, which the host's part switches
 * as a player does in Iris's menu.
 */
public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private boolean shaderPackInUse;

    private IrisApi() {
    }

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    public void setShaderPackInUse(boolean shaderPackInUse) {
        this.shaderPackInUse = shaderPackInUse;
    }
}
