// Stand-in for the Realm-generated accessor interface of com.garvatix.models.ContactRecord
// (Realm database, shortened to k): the methods the model overrides.
package io.realm;

public interface k {
    String e();

    void e(String s);

    String f();

    void f(String s);

    String g();

    void g(String s);

    String h();

    void h(String s);
}
