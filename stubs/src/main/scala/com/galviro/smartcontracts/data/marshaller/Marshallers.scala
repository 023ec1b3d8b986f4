// Stand-in for the contract platform's SDK: turns the contracts' classes into Data and back, through
// shapeless's LabelledGeneric. A sealed trait's case is an object named by its class's simple name.
package com.galviro.smartcontracts.data.marshaller

import com.galviro.smartcontracts.data.Data
import shapeless.{:+:, ::, CNil, Coproduct, HList, HNil, Inl, Inr, LabelledGeneric, Lazy, Witness}
import shapeless.labelled.{FieldType, field}

import scala.reflect.ClassTag
import scala.util.Try

trait DataMarshaller[T] {
  def marshal(value: T): Data
}

trait GenericDataMarshaller {
  implicit def labeledGenericMarshallerHL[T, R](implicit gen: LabelledGeneric.Aux[T, R],
                                                repr: Lazy[DataMarshaller[R]]): DataMarshaller[T] =
    value => repr.value.marshal(gen.to(value))
}

object DataMarshaller extends GenericDataMarshaller {
  private def json[T](write: T => ujson.Value): DataMarshaller[T] = value => Data(write(value))

  implicit val stringMarshaller: DataMarshaller[String] = json(ujson.Str(_))
  implicit val intMarshaller: DataMarshaller[Int] = json(ujson.Num(_))
  implicit val longMarshaller: DataMarshaller[Long] = json(long => ujson.Num(long.toDouble))
  implicit val bigDecimalMarshaller: DataMarshaller[BigDecimal] = json(decimal => ujson.Num(decimal.toDouble))

  // A map is an object; a key that is not a string is written as its JSON text.
  implicit def mapMarshaller[K, V](implicit key: DataMarshaller[K], value: DataMarshaller[V]): DataMarshaller[Map[K, V]] =
    json(map => ujson.Obj.from(map.map { case (k, v) =>
      (key.marshal(k).json match { case ujson.Str(s) => s; case other => other.render() }) -> value.marshal(v).json
    }))

  implicit def arrayMarshaller[T](implicit item: DataMarshaller[T]): DataMarshaller[Array[T]] =
    json(array => ujson.Arr.from(array.map(item.marshal(_).json)))

  implicit val hnilMarshaller: DataMarshaller[HNil] = json(_ => ujson.Obj())

  implicit def hconsMarshaller[K <: Symbol, H, T <: HList](implicit key: Witness.Aux[K], head: Lazy[DataMarshaller[H]],
                                                          tail: DataMarshaller[T]): DataMarshaller[FieldType[K, H] :: T] =
    json { case h :: t =>
      val obj = ujson.Obj(key.value.name -> head.value.marshal(h).json)
      obj.value ++= tail.marshal(t).json.obj
      obj
    }

  implicit val cnilMarshaller: DataMarshaller[CNil] = json(_.impossible)

  implicit def cconsMarshaller[K <: Symbol, H, T <: Coproduct](implicit key: Witness.Aux[K], head: Lazy[DataMarshaller[H]],
                                                              tail: DataMarshaller[T]): DataMarshaller[FieldType[K, H] :+: T] = {
    case Inl(h) => Data(ujson.Obj(key.value.name -> head.value.marshal(h).json))
    case Inr(t) => tail.marshal(t)
  }
}

// Throws when the data does not have T's form.
trait DataUnmarshaller[T] {
  def unmarshal(data: Data): T
}

trait GenericDataUnmarshaller {
  implicit def labeledGenericUnmarshallerHL[T, R](implicit gen: LabelledGeneric.Aux[T, R],
                                                  repr: Lazy[DataUnmarshaller[R]]): DataUnmarshaller[T] =
    data => gen.from(repr.value.unmarshal(data))
}

object DataUnmarshaller extends GenericDataUnmarshaller {
  private def json[T](read: ujson.Value => T): DataUnmarshaller[T] = data => read(data.json)

  // Numbers are read from JSON numbers or from strings, which is how map keys arrive.
  private def number(value: ujson.Value): BigDecimal = value match {
    case ujson.Str(s) => BigDecimal(s)
    case other => BigDecimal(other.num)
  }

  implicit val stringUnmarshaller: DataUnmarshaller[String] = json(_.str)
  implicit val intUnmarshaller: DataUnmarshaller[Int] = json(number(_).toIntExact)
  implicit val longUnmarshaller: DataUnmarshaller[Long] = json(number(_).toLongExact)
  implicit val bigDecimalUnmarshaller: DataUnmarshaller[BigDecimal] = json(number)

  implicit def mapUnmarshaller[K, V](implicit key: DataUnmarshaller[K], value: DataUnmarshaller[V]): DataUnmarshaller[Map[K, V]] =
    json(_.obj.map { case (k, v) => key.unmarshal(Data(ujson.Str(k))) -> value.unmarshal(Data(v)) }.toMap)

  implicit def arrayUnmarshaller[T: ClassTag](implicit item: DataUnmarshaller[T]): DataUnmarshaller[Array[T]] =
    json(_.arr.map(v => item.unmarshal(Data(v))).toArray)

  implicit val hnilUnmarshaller: DataUnmarshaller[HNil] = json { value => value.obj; HNil }

  implicit def hconsUnmarshaller[K <: Symbol, H, T <: HList](implicit key: Witness.Aux[K], head: Lazy[DataUnmarshaller[H]],
                                                            tail: DataUnmarshaller[T]): DataUnmarshaller[FieldType[K, H] :: T] =
    json(value => field[K](head.value.unmarshal(Data(value(key.value.name)))) :: tail.unmarshal(Data(value)))

  implicit val cnilUnmarshaller: DataUnmarshaller[CNil] = json(value => throw new IllegalArgumentException(s"no case fits $value"))

  implicit def cconsUnmarshaller[K <: Symbol, H, T <: Coproduct](implicit key: Witness.Aux[K], head: Lazy[DataUnmarshaller[H]],
                                                                tail: DataUnmarshaller[T]): DataUnmarshaller[FieldType[K, H] :+: T] =
    json(value =>
      if (value.obj.contains(key.value.name)) Inl(field[K](head.value.unmarshal(Data(value(key.value.name)))))
      else Inr(tail.unmarshal(Data(value))))
}

// Reads a transaction's attachment, the JSON text of a T.
class AttachmentMarshaller[T](unmarshaller: DataUnmarshaller[T]) {
  def fromStringView(view: String): Either[String, T] =
    Try(unmarshaller.unmarshal(Data(ujson.read(view)))).toEither.left.map(_.toString)
}

object AttachmentMarshaller {
  def apply[T](implicit marshaller: DataMarshaller[T], unmarshaller: DataUnmarshaller[T]): AttachmentMarshaller[T] =
    new AttachmentMarshaller(unmarshaller)
}
