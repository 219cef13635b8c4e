/*
 * An empty class; it declares no fields, constructors or methods.
 */
package fm.qingting.log;

public class LogMeta {

}
