/*
 * Plain product data passed to PaymentDelegate; one constructor sets only the identifier, the
 * other copies id, name, description and price from a Product.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.resource.Product;

public class PayableProduct {
    public String identifier;
    public String name;
    public String description;
    public double price;

    public PayableProduct(String identifier) {
        this.identifier = identifier;
    }

    public PayableProduct(Product product) {
        this(product.id);
        name = product.name;
        description = product.description;
        price = product.price;
    }
}
