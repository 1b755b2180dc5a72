/*
 * The base style context carries only the spread manager, which gives controls the model,
 * dimensions and sheet layout to style against.
 */
package kd.epm.eb.spread.command.stylecontroller;

import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

public class SpreadStyleControlContext {

    private final IEbSpreadManager ebSpreadManager;

    public SpreadStyleControlContext(IEbSpreadManager ebSpreadManager) {
        this.ebSpreadManager = ebSpreadManager;
    }

    public IEbSpreadManager getEbSpreadManager() {
        return ebSpreadManager;
    }
}
