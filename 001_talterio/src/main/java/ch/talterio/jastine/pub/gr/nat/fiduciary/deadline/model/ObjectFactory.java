package ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Lets JAXB create instances of both model classes when it reads this package.
 */
@XmlRegistry
public class ObjectFactory {

  /**
   * Create an instance of {@link Fristverlaengerungen }
   *
   */
  public Fristverlaengerungen createFristverlaengerungen() {
    return new Fristverlaengerungen();
  }

  /**
   * Create an instance of {@link Fristverlaengerung }
   *
   */
  public Fristverlaengerung createFristverlaengerung() {
    return new Fristverlaengerung();
  }

}
