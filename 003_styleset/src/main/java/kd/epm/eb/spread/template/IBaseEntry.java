/*
 * Anything identified by a Long id. EbSpreadManager exposes its model this way.
 */
package kd.epm.eb.spread.template;

public interface IBaseEntry {

    Long getId();
}
