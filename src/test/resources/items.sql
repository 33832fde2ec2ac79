CREATE TABLE items (name VARCHAR(40), qty INT);
INSERT INTO items VALUES ('Apple', 3), ('Pear', 5);
