// Stand-in for the Flutter host's platform view: a native view shown inside the Dart UI.
package io.flutter.plugin.platform;

/**
 * Empty, unlike Flutter's, which declares getView and dispose.
 */
public interface PlatformView {
}
