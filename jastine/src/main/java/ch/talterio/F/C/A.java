package ch.talterio.F.C;

/**
 * The anchor of the localization resources of a program's tax model published as {@code ch.talterio.F.C}:
 * model.TaxModel.registerResources registers it by this name, and its texts are the program's
 * {@code ch/talterio/F/C/A.properties}. Its package has the name of the model class, so it is built here,
 * before the program that holds that class (javac takes a package and a class of one name only from
 * separate builds).
 */
public class A {
}
