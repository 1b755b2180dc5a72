// Stand-in for the host platform: the kinds of message a form shows.
package kd.bos.form;

public enum MessageTypes {
    Default
}
